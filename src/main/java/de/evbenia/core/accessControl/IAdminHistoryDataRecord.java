package de.evbenia.core.accessControl;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A record of the admin history.
 */
public interface IAdminHistoryDataRecord {

	/**
	 * @return the type, which selects the loader reading the record back
	 */
	int getType();

	void marshal(DataOutputStream out) throws IOException;
}
