package de.evbenia.core.accessControl;

import java.util.Map;

/**
 * A history record that may concern non-public data.
 */
public interface IProtectedHistoryDataRecord {

	boolean isPublic();

	boolean wasDeleted();

	Map<Integer, String> getDeletedCandidates();
}
