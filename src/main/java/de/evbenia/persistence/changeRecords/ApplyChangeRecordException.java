package de.evbenia.persistence.changeRecords;

/**
 * A change record entry could not be applied.
 */
public class ApplyChangeRecordException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplyChangeRecordException(final String msg) {
		super(msg);
	}
}
