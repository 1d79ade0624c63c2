/*
 * Saves table descriptions through a RepositoryPersistor and exports them to files. getChangeItems
 * gathers the manager's pending changes, writes the section tree and every changed description,
 * deletes removed ones and returns change items. writeChangeItem then serialises those items, and
 * commitChanges completes the save by clearing the manager's dirty state. The persistor, memento
 * and descMemento must be assigned before saving, because each is used without a null check.
 */
package de.evbenia.tableview.persistence;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.persistence.changeRecords.ChangeRecord;
import de.evbenia.persistence.changeRecords.IChangeItem;
import de.evbenia.persistence.repository.IDataSaver;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.tableview.I18NKeys;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class TableDescriptionSaver implements IDataSaver, IDescriptionExporter {
	private RepositoryPersistor pers;
	
	public TableDescriptionsManager mgr;
	public TableDescriptionExplorerMemento memento;
	public TableDescriptionMemento descMemento;
	
	public TableDescriptionSaver(TableDescriptionsManager mgr) {
		this.mgr = mgr;
	}
	
	@Override
	public void setRepositoryPersistor(RepositoryPersistor pers) {
		this.pers = pers;
	}

	@Override
	public double getPriorityLevel() {
		return 3.3;
	}

	@Override
	public II18nMsg getDescription() {
		return I18NKeys.saveDesc;
	}

	@Override
	public boolean isDirty() {
		return mgr.isDirty();
	}
	
	@Override
	public boolean isFinalDirty() {
		return mgr.finalDirty;
	}

	@Override
	public void resetFinalDirty() {
		mgr.finalDirty = false;
	}
	
	 @Override
	public List<IChangeItem> getChangeItems() {
		// Pending edits are committed first, so that isDirty and findChanges see them.
		mgr.commitDirtyElements();
		final List<IChangeItem> list = new ArrayList<IChangeItem>();
		if(isDirty()) {
			list.addAll(mgr.findChanges());
			
			if(!list.isEmpty()) {
				// The whole section tree is rewritten whenever findChanges returned any item.
				String sections = memento.marshal(mgr);
				pers.setSections(StringUtil.toByteArray(sections), 0l);
			}
			
			for(IViewDescription desc : mgr.deleted) {
				pers.deleteViewDescription(desc.getFileName());
			}
			
			// retry until the dirty list could be iterated without concurrent modification
			while(mgr.dirties != null) {
				try {
					// Rebuilt on every pass, so a pass interrupted by a
					// ConcurrentModificationException leaves no partial items behind.
					final List<TableDescriptionChangeItem> contentItems = new ArrayList<TableDescriptionChangeItem>();
					
					for(IViewDescription desc : mgr.dirties) {
						if(desc instanceof TableDescription) {
							final TableDescriptionChangeItem ci = new TableDescriptionChangeItem(TableDescriptionChangeItem.DESC_CONTENT, desc, null);
							// A fresh instance holding only the id is filled from the stored copy,
							// so oldDesc keeps the state before this save for the analyzer.
							final TableDescription oldDesc = new TableDescription();
							oldDesc.id = desc.getID();
							mgr.loader.fillTableDescription(oldDesc);
							ci.desc = desc;
							ci.oldDesc = oldDesc;
							
							contentItems.add(ci);
							
							ci.xml = descMemento.marshal(desc);
						}
					}
					
					// written once all old descriptions are read, so that a retry reads no new one
					for(TableDescriptionChangeItem ci : contentItems)
						pers.setTableDescription(StringUtil.toByteArray(ci.xml), ci.desc.getID()+"");
					list.addAll(contentItems);
					break;
				} catch (ConcurrentModificationException e) {
					
				}
			}
		}
		// The filter is on getType, which TableDescriptionChangeItem returns as DESC_CONTENT for
		// every change code, so structural items of that class pass it as well.
		for(IChangeItem ci : list) {
			if(ci.getType() != TableDescriptionChangeItem.DESC_CONTENT)
				continue;
			TableDescriptionChangeItem item = (TableDescriptionChangeItem)ci;
			mgr.analyzer.analyseChangeItem(item);
		}
		return list;
	}

	@Override
	public boolean writeChangeItem(IChangeItem item, DataOutputStream out) {
		if(item.getType() != TableDescriptionChangeItem.DESC_CONTENT)
			return false;
		final TableDescriptionChangeItem ci = (TableDescriptionChangeItem)item;
		
		try {
			// Layout: one byte with the change code, then per code the id and the fields, with
			// strings as modified UTF-8 and ints as four big-endian bytes. Unknown codes write
			// only the byte and still return true.
			out.writeByte(ci.getChangeType());
			
			switch(ci.getChangeType()) {
			case TableDescriptionChangeItem.DESC_CONTENT:
				out.writeInt(ci.getId());
				// writeUTF throws an IOException when the encoded XML exceeds 65535 bytes, and the
				// method then returns false.
				out.writeUTF(ci.xml);
				break;
			case TableDescriptionChangeItem.DESC_CREATE:
				out.writeInt(ci.getId());
				out.writeUTF(ci.section);
				out.writeInt(ci.index);
				out.writeUTF(ci.getName());
				break;
			case TableDescriptionChangeItem.DESC_DELETE:
				out.writeInt(ci.getId());
				break;
			case TableDescriptionChangeItem.DESC_MOVE:
				out.writeInt(ci.getId());
				out.writeUTF(ci.section);
				out.writeInt(ci.index);
				break;
			case TableDescriptionChangeItem.DESC_RENAME:
				out.writeInt(ci.getId());
				out.writeUTF(ci.getName());
				break;
			case TableDescriptionChangeItem.SECTION_CREATE:
				out.writeUTF(ci.section);
				out.writeInt(ci.index);
				break;
			case TableDescriptionChangeItem.SECTION_DELETE:
				out.writeUTF(ci.section);
				break;
			case TableDescriptionChangeItem.SECTION_MOVE:
				out.writeUTF(ci.section);
				out.writeInt(ci.index);
				break;
			case TableDescriptionChangeItem.SECTION_RENAME:
				out.writeUTF(ci.oldName);
				out.writeUTF(ci.section);
				break;
			}
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}

	@Override
	public void commitChanges(ChangeRecord record) {
		// Only the manager's dirty state is reset here; the repository writes already happened in
		// getChangeItems.
		mgr.clearDirty();
	}
	
	public void persistTableDescription(final TableDescription desc) {
	 	final String xml = getDescriptionXML(desc);
		pers.setTableDescription(StringUtil.toByteArray(xml), desc.getID()+"");
	}
	
	public String getDescriptionXML(final TableDescription desc) {
		return descMemento.marshal(desc);
	}

	@Override
	public void exportViewDescription(IViewDescription desc, String fileName) throws IOException {
		if(desc instanceof TableDescription) {
			String xml = descMemento.marshal(desc);
			// Descriptions other than TableDescription are skipped without notice. FileWriter
			// overwrites an existing file and uses the default charset.
			try(FileWriter out = new FileWriter(fileName)) {
				out.write(xml);
			}
		}
	}
}
