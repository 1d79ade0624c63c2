package de.evbenia.persistence.repository;

/**
 * The repository's data cannot be read.
 */
public class InconsistentDataStructureException extends Exception {

	private static final long serialVersionUID = 1L;

	public InconsistentDataStructureException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
