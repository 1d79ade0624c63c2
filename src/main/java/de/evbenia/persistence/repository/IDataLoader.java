package de.evbenia.persistence.repository;

import de.evbenia.core.notification.EventType;
import de.evbenia.persistence.changeRecords.ApplyChangeRecordException;
import de.evbenia.persistence.changeRecords.IChangeItem;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads a part of the repository and applies the change records of that part.
 */
public interface IDataLoader {

	/**
	 * Fired when all loaders have loaded and initialized their data.
	 */
	EventType ALL_DATA_LOADED = new EventType();

	/**
	 * Fired when all view files have been loaded.
	 */
	EventType ALL_VIEWS_LOADED = new EventType();

	void setRepositoryPersistor(RepositoryPersistor pers);

	double getPriorityLevel();

	void loadData() throws InconsistentDataStructureException;

	void initializeData();

	/**
	 * @return the item read, or null when the entry type is not this loader's
	 */
	IChangeItem readChangeRecordEntry(byte type, DataInputStream in) throws IOException;

	/**
	 * @return whether the item was applied
	 */
	boolean applyChangeItem(IChangeItem item, long lastModified) throws ApplyChangeRecordException;

	void finalizeChangeRecordReading();

	void dispose();
}
