/*
 * Declares the view explorer's event types as constants, each a separate EventType instance;
 * Notifier matches listeners to a type by identity, so listener and sender must use the same
 * constant.
 */
package de.evbenia.core.explorer;

import de.evbenia.core.notification.EventType;

/**
 * The events of the view explorer.
 */
public interface IViewExplorerEvents {

	/**
	 * Interface fields are implicitly public, static and final, so each is created once.
	 */
	EventType MODIFIED = new EventType();
	EventType UPDATED = new EventType();
	EventType EXCHANGED = new EventType();
	EventType ABOUT_TO_SHOW_VIEW = new EventType();
	EventType CONFIG_CREATED = new EventType();
	EventType CONFIG_CREATE_UNDONE = new EventType();
	EventType CONFIG_DELETED = new EventType();
	EventType CONFIG_DELETE_UNDONE = new EventType();
	EventType SHOW_NEW_CONFIG = new EventType();
	EventType CHECK_PERSONAL_VIEW = new EventType();
	EventType CHECK_ALL_PERSONAL_VIEW = new EventType();
}
