package de.evbenia.core.logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides the texts of the message bundle "messages".
 */
public final class I18NMessages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

	private I18NMessages() {
	}

	/**
	 * @param msg the message; an {@link I18NMessage} brings its own parameters
	 * @param params the parameters for the message text
	 * @return the text of the message's key, or the key itself when it is missing, formatted with the parameters
	 */
	public static String getMessage(final II18nMsg msg, Object... params) {
		if (msg instanceof I18NMessage) {
			params = ((I18NMessage) msg).params;
		}
		String text;
		try {
			text = BUNDLE.getString(msg.getKey());
		} catch (MissingResourceException e) {
			text = msg.getKey();
		}
		return MessageFormat.format(text, params);
	}
}
