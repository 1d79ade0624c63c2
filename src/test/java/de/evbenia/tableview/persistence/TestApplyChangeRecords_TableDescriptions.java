package de.evbenia.tableview.persistence;

import org.junit.Test;

public class TestApplyChangeRecords_TableDescriptions {

	/**
	 * Test base property change.
	 */
	@Test
	public void testBasePropertyChange() {
	}
}
