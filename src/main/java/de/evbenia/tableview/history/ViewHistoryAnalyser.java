/*
 * Turns one TableDescriptionChangeItem into history data records. analyseChangeItem picks records
 * by change type, using the shared TableDescriptionsManager for section lookups and for
 * serialising descriptions. The records are attached to the item only when at least one was made.
 * For content changes, compareDescriptions asks the old description to compare itself with the new
 * one and maps each flag to a rule-changed record. If no rule changed, it falls back to a layout
 * record when the serialised forms differ.
 */
package de.evbenia.tableview.history;

import de.evbenia.core.accessControl.IAdminHistoryDataRecord;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.persistence.TableDescriptionChangeItem;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.util.ArrayList;
import java.util.List;

public class ViewHistoryAnalyser {

	private TableDescriptionsManager mgr;
	
	public ViewHistoryAnalyser(final TableDescriptionsManager mgr) {
		this.mgr = mgr;
	}

	/**
	 * Rename and move records are built only when the name or section really differs, so a change
	 * that alters nothing leaves the item untouched.
	 */
	public void analyseChangeItem(final TableDescriptionChangeItem ci) {
		List<IAdminHistoryDataRecord> records = new ArrayList<>();
		switch (ci.getChangeType()) {
		
		/* A possible configuration change. Try analysing */
		case TableDescriptionChangeItem.DESC_CONTENT:

			// The casts assume content change items hold TableDescription instances. The new
			// description is passed first here but is the argument, not the receiver, of
			// compareDescription.
			records.addAll(compareDescriptions((TableDescription) ci.desc, (TableDescription) ci.oldDesc));
			break;

		/* A new section was created. */
		case TableDescriptionChangeItem.SECTION_CREATE:
			records.add(new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.sectionCreated, ci.section));
			break;
			
		/* An existing section was deleted. */
		case TableDescriptionChangeItem.SECTION_DELETE:
			ViewHistoryDataRecord r = new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.sectionDeleted, ci.section);
			r.wasPublic = ci.wasPublic;
			records.add(r);
			break;
			
		/* An existing section was renamed. */
		case TableDescriptionChangeItem.SECTION_RENAME:
			r = new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.sectionRenamed, ci.section);
			r.refName = ci.oldName;
			r.wasPublic = ci.wasPublic;
			records.add(r);
			break;
			
		/* A new view was created. */
		case TableDescriptionChangeItem.DESC_CREATE:
			r = new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.viewCreated, ci.getId(), ci.getName());
			r.refName = ci.section;
			records.add(r);
			break;
			
		/* An existing view was deleted. */
		case TableDescriptionChangeItem.DESC_DELETE:
			r = new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.viewDeleted, ci.getId(), ci.getName());
			r.wasPublic = ci.wasPublic;
			records.add(r);
			// When the view's section is no longer among the manager's explorer entries, the
			// deletion also removed the section. A section-deleted record, marked public, is then
			// added after the view record.
			if (ci.section != null && !mgr.explorerEntries.containsKey(ci.section)) {
				// deleted section should be added
				r = new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.sectionDeleted, ci.section);
				r.wasPublic = true;
				records.add(r);
			}
			break;
			
		/* An existing view was renamed. */
		case TableDescriptionChangeItem.DESC_RENAME:
			if (!ci.getName().equals(ci.oldName)) {
				r = new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.viewRenamed,ci.getId(), ci.getName());
				r.refName = ci.oldName;
				records.add(r);
			}
			break;
			
		/* An existing view was moved. */
		case TableDescriptionChangeItem.DESC_MOVE:
			// oldName is compared with the current section; a null value or an unchanged section
			// produces no record, and refName receives the new section.
			if (ci.oldName != null && !ci.oldName.equals(ci.section)) {
				r = new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.viewMoved,ci.getId(), ci.getName());
				r.refName = ci.section;
				records.add(r);
			}
			break;
		default:
			// do nothing
		}
		if (!records.isEmpty()) {
			ci.addDataRecords(records);
		}
	}

	private List<ViewHistoryDataRecord> compareDescriptions(final TableDescription newDesc, final TableDescription oldDesc) {
		List<ViewHistoryDataRecord> records = new ArrayList<>();
		// The flags come back in the order line rules, column rules, variables. A null result, for
		// views that cannot be compared, yields no records at all, not even a layout record.
		boolean[] result = oldDesc.compareDescription(newDesc);
		if (result != null) {
			if (result.length > 0 && result[0])
				records.add(new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.lineRuleChanged, newDesc.getID(), newDesc.getName()));
			if (result.length > 1 && result[1])
				records.add(new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.columnRuleChanged, newDesc.getID(), newDesc.getName()));
			if (result.length > 2 && result[2])
				records.add(new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.variablesChanged, newDesc.getID(), newDesc.getName()));
			if (records.isEmpty()) {
				// no rule changed: compare the serialized descriptions to detect pure layout changes
				if (!mgr.saver.getDescriptionXML(oldDesc).equals(mgr.saver.getDescriptionXML(newDesc))) {
					records.add(new ViewHistoryDataRecord(mgr, ViewHistoryDataRecordKey.layoutChanged, newDesc.getID(), newDesc.getName()));
				}
			}

		}
		return records;
	}
}
