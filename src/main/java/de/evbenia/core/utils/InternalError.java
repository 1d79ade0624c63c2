package de.evbenia.core.utils;

/**
 * Signals a state that the program does not expect.
 */
public class InternalError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InternalError(final String msg) {
		super(msg);
	}
}
