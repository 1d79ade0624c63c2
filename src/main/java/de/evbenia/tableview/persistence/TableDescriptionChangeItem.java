/*
 * Records one change to the tree of table descriptions. The change is a section or a single view
 * description being created, deleted, moved or renamed, or a description's XML content being
 * replaced. Each constructor fills only the fields its kind of change needs, and getId and getName
 * prefer an attached description over the stored id and newName. getCheckSum and
 * TableDescriptionSaver.writeChangeItem both switch on getChangeType, while getType reports the
 * same item type for every instance. History data records can be attached and are rendered by
 * getTextRepresentation.
 */
package de.evbenia.tableview.persistence;

import de.evbenia.core.accessControl.IAdminChangeItem;
import de.evbenia.core.accessControl.IAdminHistoryDataRecord;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.persistence.changeRecords.IChangeItem;
import de.evbenia.tableview.entities.IViewDescription;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class TableDescriptionChangeItem implements IChangeItem, IAdminChangeItem {
	/**
	 * Section-level change codes. The description-level codes below use 21 to 24, and DESC_CONTENT
	 * (2) doubles as the item type that getType returns.
	 */
	public static final byte SECTION_CREATE = 11;
	public static final byte SECTION_DELETE = 12;
	public static final byte SECTION_MOVE = 13;
	public static final byte SECTION_RENAME = 14;
	
	public static final byte DESC_CREATE = 21;
	public static final byte DESC_DELETE = 22;
	public static final byte DESC_MOVE = 23;
	public static final byte DESC_RENAME = 24;
	
	public static final byte DESC_CONTENT = 2;
	
	/**
	 * Holds one of the codes above. The switches in getCheckSum and in the saver depend on this
	 * field, not on getType.
	 */
	private int changeType;
	
	public String section;
	public int index = -1;
	public IViewDescription oldDesc;
	public IViewDescription desc;
	/**
	 * Used only when no description is attached, because getId prefers desc.
	 */
	private int id = -1;
	public String oldName;
	public String newName;
	public boolean wasPublic;
	/**
	 * Marshalled description XML, set for DESC_CONTENT items; getCheckSum dereferences it in that
	 * case.
	 */
	public String xml;
	
	/**
	 * Created lazily by addDataRecords and stays null until its first call.
	 */
	private List<IAdminHistoryDataRecord> records;
	
	public TableDescriptionChangeItem(int type, String section, int index) {
		this.changeType = type;
		this.section = section;
		this.index = index;
	}
	
	public TableDescriptionChangeItem(int type, String section, String oldName) {
		this.changeType = type;
		this.section = section;
		this.oldName = oldName;
	}
	
	public TableDescriptionChangeItem(int type, IViewDescription desc, String section, int index) {
		this.changeType = type;
		this.desc = desc;
		this.section = section;
		this.index = index;
	}
	
	public TableDescriptionChangeItem(int type, IViewDescription desc, String oldName) {
		this.changeType = type;
		this.desc = desc;
		this.oldName = oldName;
	}
	
	public TableDescriptionChangeItem(int type, int id, String section, int index) {
		this.changeType = type;
		this.id = id;
		this.section = section;
		this.index = index;
	}
	
	public TableDescriptionChangeItem(int type, int id) {
		this.changeType = type;
		this.id = id;
	}

	@Override
	public byte getType() {
		return DESC_CONTENT;
	}
	
	/**
	 * Adds the change code, the id and the hash codes of the fields each change type writes,
	 * letting int overflow wrap. Example: DESC_DELETE for id 5 gives 22 + 5 = 27. Codes without a
	 * case fall through to 0.
	 */
	public int getCheckSum() {
		switch(changeType) {
		case DESC_CONTENT:
			return changeType + getId() + xml.hashCode();
		case DESC_CREATE:
			return changeType + getId() + section.hashCode() + index + getName().hashCode();
		case DESC_DELETE:
			return changeType + getId();
		case DESC_MOVE:
			return changeType + getId() + section.hashCode() + index;
		case DESC_RENAME:
			return changeType + getId() + getName().hashCode();
		case SECTION_CREATE:
			return changeType + section.hashCode() + index;
		case SECTION_DELETE:
			return changeType + section.hashCode() + index;
		case SECTION_MOVE:
			return changeType + section.hashCode() + index;
		case SECTION_RENAME:
			return changeType + section.hashCode() + oldName.hashCode();
		}
		
		return 0;
	}
	
	public int getChangeType() {
		return changeType;
	}
	
	public int getId() {
		return desc != null ? desc.getID() : id;
	}
	
	public String getName() {
		return desc != null ? desc.getName() : newName;
	}
	
	public void addDataRecords(List<IAdminHistoryDataRecord> records) {
		if(this.records == null) {
			this.records = new ArrayList<IAdminHistoryDataRecord>();
		}
		
		for(IAdminHistoryDataRecord record : records) {
			if(record != null)
				this.records.add(record);
		}
	}
	
	public boolean hasHistoryRecords() {		
		return this.records != null && !this.records.isEmpty();
	}

	public List<IAdminHistoryDataRecord> getDataRecords() {
		List<IAdminHistoryDataRecord> records = new ArrayList<IAdminHistoryDataRecord>();
		if(this.records != null) {
			for(IAdminHistoryDataRecord record : this.records) {
				if(record != null) 
					records.add(record);
			}
		}
		
		return records;
	}

	/**
	 * When xml is set, no record is printed. Only one header with the id and the XML appears, and
	 * only if the record list is non-empty. Any exception is appended as its stack trace instead.
	 */
	public String getTextRepresentation() {
		StringBuilder content = new StringBuilder();
		
		try {
			if(records != null) {
				boolean xmlPrinted = false;
				for(IAdminHistoryDataRecord record : records) {
					if(xml != null) {
						if(!xmlPrinted) {
							content.append("Table description changed. Id: "+desc.getID() + StringUtil.CRLF);
							content.append(xml);
							content.append(StringUtil.CRLF);
							xmlPrinted = true;
						}
						continue;
					}

					content.append(record.toString());
					content.append(StringUtil.CRLF);
				}
			} else {
				content.append("Table description change. Type: "+changeType);
			}
		} catch (Exception e) {
			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			content.append(writer.getBuffer().toString());
			content.append(StringUtil.CRLF);
		}
		
		return content.toString();
	}
}
