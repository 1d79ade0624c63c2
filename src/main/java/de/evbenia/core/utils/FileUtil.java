package de.evbenia.core.utils;

import java.io.File;

/**
 * Helpers for file names.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * @return the name with the extension appended, as "name.ext"
	 */
	public static String appendExtension(final String name, final String ext) {
		return name + "." + ext;
	}

	/**
	 * @return the last segment of the path without its extension
	 */
	public static String getFileName(final String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
