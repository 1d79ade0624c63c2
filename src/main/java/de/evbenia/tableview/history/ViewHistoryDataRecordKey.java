/*
 * History event kinds; marshal stores ordinals, so the constants must keep their order.
 */
package de.evbenia.tableview.history;

public enum ViewHistoryDataRecordKey {
	
	sectionCreated,
	
	sectionDeleted,
	
	sectionRenamed,
	
	viewCreated,
	
	viewDeleted,
	
	viewRenamed,
	
	viewMoved,
	
	lineRuleChanged,

	columnRuleChanged,

	variablesChanged,

	layoutChanged,

	subviewAdded,

	subviewRemoved,

	subviewRenamed,

}
