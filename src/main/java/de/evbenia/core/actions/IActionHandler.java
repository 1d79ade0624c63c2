package de.evbenia.core.actions;

/**
 * Carries out an action.
 */
public interface IActionHandler {

	Action getAction();

	String getActionDescription();

	Object run(Object... params) throws Exception;
}
