package de.evbenia.core.actions;

/**
 * An action requested from outside the program, such as from its command line.
 */
public class ExternalRequestAction extends Action {

	public ExternalRequestAction(final String id) {
		super(id);
	}
}
