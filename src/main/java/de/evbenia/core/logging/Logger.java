package de.evbenia.core.logging;

import java.text.MessageFormat;

/**
 * Writes internal errors to the standard error stream.
 */
public final class Logger {

	private Logger() {
	}

	/**
	 * @param source the object reporting the error
	 * @param msg the message, formatted with the parameters
	 * @param e the cause, printed with its stack trace when not null
	 * @param params the parameters for the message
	 */
	public static void logInternalError(final Object source, final String msg, final Throwable e, final Object... params) {
		String text = params.length == 0 ? msg : MessageFormat.format(msg, params);
		System.err.println("[" + (source == null ? "" : source.getClass().getName()) + "] " + text);
		if (e != null) {
			e.printStackTrace();
		}
	}
}
