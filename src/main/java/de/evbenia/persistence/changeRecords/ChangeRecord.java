package de.evbenia.persistence.changeRecords;

import java.util.List;

/**
 * The items of one saved change record.
 */
public class ChangeRecord {

	public final List<IChangeItem> items;

	public ChangeRecord(final List<IChangeItem> items) {
		this.items = items;
	}
}
