package de.evbenia.persistence.changeRecords;

/**
 * An entry of a change record.
 */
public interface IChangeItem {

	/**
	 * @return the entry type, which selects the loader reading the entry back
	 */
	byte getType();
}
