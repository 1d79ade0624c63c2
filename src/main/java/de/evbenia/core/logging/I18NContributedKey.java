package de.evbenia.core.logging;

/**
 * A message key that is built at run time.
 */
public class I18NContributedKey implements II18nMsg {

	private final String key;

	public I18NContributedKey(final String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
