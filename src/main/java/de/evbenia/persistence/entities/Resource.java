package de.evbenia.persistence.entities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of the repository.
 */
public class Resource {

	public final File file;

	public Resource(final File file) {
		this.file = file;
	}

	/**
	 * @throws java.io.FileNotFoundException when the file is missing
	 */
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}
}
