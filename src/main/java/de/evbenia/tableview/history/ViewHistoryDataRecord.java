/*
 * One history entry about a section or view change, created by the analyser with the manager and
 * written to or read from a binary stream. marshal writes a version marker byte, the key ordinal
 * and then one or two fields chosen by key. load reverses this and also accepts older records
 * whose first byte is a positive key code. Records read back by load carry no manager, so isPublic
 * answers true for them.
 */
package de.evbenia.tableview.history;

import de.evbenia.core.accessControl.IAdminHistoryDataRecord;
import de.evbenia.core.accessControl.IProtectedHistoryDataRecord;
import de.evbenia.core.logging.I18NContributedKey;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ViewHistoryDataRecord implements IAdminHistoryDataRecord, IProtectedHistoryDataRecord {

	public final static int TYPE = 2;

	/**
	 * Written with writeByte it reads back as -127, which is not positive, so load can tell it
	 * from the legacy codes 1 to 14.
	 */
	private final static int VERSION2 = 0x81;
	
	private TableDescriptionsManager mgr;

	public final ViewHistoryDataRecordKey key;
	
	public int viewId;
	
	public boolean wasPublic; // a value to check, if deleted item was public at that time
	
	public String refName;
	
	/**
	 * Holds the section name for the section constructor and the view name for the view
	 * constructor.
	 */
	public String newName;
	
	public ViewHistoryDataRecord(final TableDescriptionsManager mgr, final ViewHistoryDataRecordKey key, final String section) {
		this.mgr= mgr;
		this.key = key;
		this.newName = section;
	}

	public ViewHistoryDataRecord(final TableDescriptionsManager mgr, final ViewHistoryDataRecordKey key, final int viewId, final String name) {
		this.mgr= mgr;
		this.key = key;
		this.viewId = viewId;
		this.newName = name;
	}
	
	public static ViewHistoryDataRecord load(final DataInputStream in) throws IOException {
		ViewHistoryDataRecordKey key = null;
		int index = in.readByte();
		// positive values are legacy keys, otherwise the version marker is followed by the key ordinal
		if (index > 0) {
			key = adaptRecord(index);
		} else {
			index = in.readByte();
			key = ViewHistoryDataRecordKey.values()[index];
		}
		
		if (key != null) {
			switch (key) {
			case sectionCreated:
			case sectionDeleted:
				// Each branch reads exactly the fields marshal wrote for the same key, in the same
				// order. Keys other than viewDeleted come back with viewId 0.
				return new ViewHistoryDataRecord(null, key, in.readUTF());
			
			case sectionRenamed:
			case viewCreated:
			case viewRenamed:
			case viewMoved:
				ViewHistoryDataRecord rec = new ViewHistoryDataRecord(null, key, in.readUTF());
				rec.refName = in.readUTF();
				return rec;
				
			case viewDeleted:
				return new ViewHistoryDataRecord(null, key, in.readInt(), in.readUTF());
				
			case lineRuleChanged:
			case columnRuleChanged:
			case variablesChanged:
			case layoutChanged:
				return new ViewHistoryDataRecord(null, key, in.readUTF());
			// Keys with no branch, such as the subview keys, and unknown legacy codes make load
			// return null.
			default:
				break;
			}
		}
		return null;
	}
	
	/**
	 * The field layout per key must stay in step with load. Null names are stored as empty strings
	 * and therefore come back as empty strings.
	 */
	public void marshal(final DataOutputStream out) throws IOException {
		out.writeByte(VERSION2);
		out.writeByte(key.ordinal());
		
		switch (key) {
		case sectionCreated:
		case sectionDeleted:
			out.writeUTF(newName != null ? newName : "");
			break;
		
		case sectionRenamed:
		case viewCreated:
		case viewRenamed:
		case viewMoved:
			out.writeUTF(newName != null ? newName : "");
			out.writeUTF(refName != null ? refName : "");
			break;
			
		case viewDeleted:
			out.writeInt(this.viewId);
			out.writeUTF(newName != null ? newName : "");
			break;
			
		case lineRuleChanged:
		case columnRuleChanged:
		case variablesChanged:
		case layoutChanged:
			out.writeUTF(newName != null ? newName : "");
			break;
		default:
			break;
		}
	}

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public boolean isPublic() {
		// With a manager, deletes and section renames answer from the flag captured at change
		// time, while every other key is decided by the manager's isPublic.
		if (mgr != null) {
			switch (key) {
			// the following key records represent changes on existing views/sections, which are marked as public in the explorer
			case sectionDeleted:
			case sectionRenamed:
			case viewDeleted:
				return wasPublic;
				
			default:
				return mgr.isPublic(this);
			}
		}
		return true;
	}
	
	@Override
	public boolean wasDeleted() {
		if (key == ViewHistoryDataRecordKey.viewDeleted)
			return true;
		return false;
	}
	
	private int getId() {
		// For example, viewId 5 gives 65541 (0x10005).
		return 0x10000 + viewId;
	}
	
	@Override
	public Map<Integer, String> getDeletedCandidates() {
		// The single entry maps the id from getId to the stored name.
		Map<Integer, String> map = new HashMap<>();
		// add id for deleted view and name
		map.put(getId(), newName);
		
		return map;
	}
	
	@Override
	public String toString() {
		// The message key is built from the constant's name, so renaming a constant changes which
		// text is looked up.
		I18NContributedKey msgKey = new I18NContributedKey("ViewExplorerConfigAdminHistory." + key.name() + ".Text");

		switch (key) {
		case sectionCreated:
		case sectionDeleted:
		case viewDeleted:
		case lineRuleChanged:
		case columnRuleChanged:
		case variablesChanged:
		case layoutChanged:
			return I18NMessages.getMessage(msgKey, newName);
		case sectionRenamed:
		case viewCreated:
		case viewRenamed:
		case viewMoved:
			return I18NMessages.getMessage(msgKey, newName, refName);
		default:
			break;
		}
		return "UNKNOWN CODE";
	}

	private static ViewHistoryDataRecordKey adaptRecord(final int key) {
		// Legacy codes 1 to 14 map to the keys in declaration order, so each code equals the
		// ordinal plus one; any other code gives null.
		switch (key) {
		case 1: return ViewHistoryDataRecordKey.sectionCreated;
		case 2: return ViewHistoryDataRecordKey.sectionDeleted;
		case 3: return ViewHistoryDataRecordKey.sectionRenamed;
		case 4: return ViewHistoryDataRecordKey.viewCreated;
		case 5: return ViewHistoryDataRecordKey.viewDeleted;
		case 6: return ViewHistoryDataRecordKey.viewRenamed;
		case 7: return ViewHistoryDataRecordKey.viewMoved;
		case 8: return ViewHistoryDataRecordKey.lineRuleChanged;
		case 9: return ViewHistoryDataRecordKey.columnRuleChanged;
		case 10: return ViewHistoryDataRecordKey.variablesChanged;
		case 11: return ViewHistoryDataRecordKey.layoutChanged;
		case 12: return ViewHistoryDataRecordKey.subviewAdded;
		case 13: return ViewHistoryDataRecordKey.subviewRemoved;
		case 14: return ViewHistoryDataRecordKey.subviewRenamed;
		}
		return null;
	}
}
