package de.evbenia.core.accessControl;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the admin history records of one type.
 */
public interface IAdminHistoryLoader {

	int getAdminHistoryRecordType();

	IAdminHistoryDataRecord loadHistoryRecord(DataInputStream in) throws IOException;
}
