package de.evbenia.core.actions;

/**
 * An action, identified by its class and id.
 */
public class Action {

	public final String id;

	public Action(final String id) {
		this.id = id;
	}
}
