package de.evbenia.core.logging;

/**
 * A message that is looked up by its key in the message bundle.
 */
public interface II18nMsg {

	/**
	 * @return the key of the message in the bundle
	 */
	String getKey();
}
