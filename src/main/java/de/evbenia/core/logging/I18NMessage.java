package de.evbenia.core.logging;

/**
 * A message key together with the parameters that fill its text.
 */
public class I18NMessage implements II18nMsg {

	/**
	 * The key of the message.
	 */
	public final II18nMsg key;

	/**
	 * The parameters for the message text.
	 */
	public final Object[] params;

	public I18NMessage(final II18nMsg key, final Object[] params) {
		this.key = key;
		this.params = params;
	}

	@Override
	public String getKey() {
		return key.getKey();
	}
}
