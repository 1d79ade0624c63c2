package de.evbenia.core.accessControl;

import de.evbenia.core.notification.EventType;

/**
 * Events for checking what the current user may do.
 */
public interface IAccessControlEvents {

	/**
	 * Listeners set doit to false when the current user may not change the public structure.
	 */
	EventType CHECK_NOT_RESTRICTED_USER = new EventType();
}
