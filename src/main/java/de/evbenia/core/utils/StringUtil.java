package de.evbenia.core.utils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Helpers for strings.
 */
public final class StringUtil {

	/**
	 * Carriage return and line feed.
	 */
	public static final String CRLF = "\r\n";

	private StringUtil() {
	}

	/**
	 * @return the strings joined with the separator
	 */
	public static String join(final List<String> list, final String sep) {
		return String.join(sep, list);
	}

	/**
	 * @return the UTF-8 bytes of the string
	 */
	public static byte[] toByteArray(final String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
