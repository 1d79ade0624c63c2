package de.evbenia.core.accessControl;

import java.util.List;

/**
 * A change item that carries admin history records.
 */
public interface IAdminChangeItem {

	boolean hasHistoryRecords();

	List<IAdminHistoryDataRecord> getDataRecords();
}
