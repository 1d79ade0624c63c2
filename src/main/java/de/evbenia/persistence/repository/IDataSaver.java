package de.evbenia.persistence.repository;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.persistence.changeRecords.ChangeRecord;
import de.evbenia.persistence.changeRecords.IChangeItem;

import java.io.DataOutputStream;
import java.util.List;

/**
 * Saves a part of the repository and hands its changes as change items.
 */
public interface IDataSaver {

	void setRepositoryPersistor(RepositoryPersistor pers);

	double getPriorityLevel();

	II18nMsg getDescription();

	boolean isDirty();

	boolean isFinalDirty();

	void resetFinalDirty();

	List<IChangeItem> getChangeItems();

	/**
	 * @return whether the item was written
	 */
	boolean writeChangeItem(IChangeItem item, DataOutputStream out);

	void commitChanges(ChangeRecord record);
}
