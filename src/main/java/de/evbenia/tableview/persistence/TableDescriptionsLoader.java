/*
 * Loads and maintains the persisted view descriptions. loadData reads the section tree from the
 * repository, fires SECTIONFILE_LOADED, then runs a background task that pops description files
 * and loads each one's content. Entries with no matching description are deleted. Each
 * description's state (UNLOADED, LOADING, LOADED) is shared between that task and
 * fillTableDescription and is claimed under the loader's lock, so the two never load the same
 * content at once. Change records from other instances are decoded by readChangeRecordEntry and
 * applied by applyChangeItem, which updates the manager and writes the view XML or the section
 * file back. setRepositoryPersistor must be called before loadData or applyChangeItem, since both
 * use pers.
 */
package de.evbenia.tableview.persistence;

import de.evbenia.core.accessControl.IAdminHistoryDataRecord;
import de.evbenia.core.accessControl.IAdminHistoryLoader;
import de.evbenia.core.explorer.IViewExplorerEvents;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.utils.FileUtil;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.persistence.changeRecords.ApplyChangeRecordException;
import de.evbenia.persistence.changeRecords.IChangeItem;
import de.evbenia.persistence.repository.IDataLoader;
import de.evbenia.persistence.repository.InconsistentDataStructureException;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.tableview.I18NKeys;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.history.ViewHistoryDataRecord;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The Class TableDescriptionsLoader.
 * 
 */
public class TableDescriptionsLoader implements IDataLoader, IDescriptionImporter, IAdminHistoryLoader {
	
	/** Event fired when the section file has been loaded. */
	public static EventType SECTIONFILE_LOADED = new EventType();
	
	/** The repository persistor. */
	private RepositoryPersistor pers;
	
	/** The Table descriptions manager. */
	private final TableDescriptionsManager mgr;
	
	/** The Table description explorer memento. */
	public final TableDescriptionExplorerMemento memento;

	/** The table description memento. */
	public final TableDescriptionMemento descMemento;
	
	
	/**
	 * Instantiates a new table description loader.
	 *
	 * @param mgr the Table descriptions manager.
	 */
	public TableDescriptionsLoader(TableDescriptionsManager mgr) {
		this.mgr	= mgr;
		memento		= new TableDescriptionExplorerMemento(mgr);
		descMemento	= new TableDescriptionMemento();
	}
	
	
	/**
	 * Sets the repository persistor.
	 *
	 * @param pers the repository persistor.
	 */
	public void setRepositoryPersistor( RepositoryPersistor pers ) {
		this.pers 	= pers;
	}
	
	
	
	
	public double getPriorityLevel(){
		return 3.3;
	}

	
	
	public II18nMsg getLoadDescription() {
		return I18NKeys.loadTask;
	}


	public II18nMsg getInitDescription() {
		return I18NKeys.initTask;
	}
	
	
	
	public void dispose() {
		
	}
	

	public void loadData() throws InconsistentDataStructureException {
		
		// Without a repository file only SECTIONFILE_LOADED is fired and no load task starts. A
		// missing section file is tolerated, but any other IOException aborts loading with
		// InconsistentDataStructureException.
		if( pers.hasRepositoryFile() ) {
			
			try {
				memento.loadAndInstantiate( new StringReader(pers.getSections()) );
			} catch( FileNotFoundException f ) {
				/* ok */
			} catch( IOException e ) {
				throw new InconsistentDataStructureException( "Cannot load View Section file from repository.", e );
			}
			
			// Listeners are notified before any content is loaded, so at this point descriptions
			// may still be UNLOADED.
			Notifier.notify( SECTIONFILE_LOADED, mgr );
			
			Task load = new Task() {
				
				public void execute() {
					
					Map<Integer, TableDescription>  allDesc = mgr.getAllTableDescriptions();
					List<String>					suspect = new ArrayList<String>();
					Stack<String> 					allFiles = pers.getTableDescriptionFiles();
					
					// For a repository older than RepositoryPersistor.VERSION, pers.saving stays
					// set while the loop runs, and the finally block clears it even if loading
					// throws. A failure to read the version is ignored.
					try {
						if( pers.getVersion() < RepositoryPersistor.VERSION )
							pers.saving = true;
					} catch (InconsistentDataStructureException e) {
					}
					
					try {
						
						while( true ) {
							
							String entryName = null;
							TableDescription desc = null;
							
							// Popping an entry and claiming its description both happen under the
							// loader's monitor, the same one fillTableDescription uses, so only
							// one thread moves a description to LOADING. The content itself is
							// read outside the lock.
							synchronized( TableDescriptionsLoader.this ) {
								entryName = (allFiles.isEmpty() ? null : allFiles.pop() );
								if( entryName == null )
									break;
								
								try {
									// The entry's file name is parsed as the integer id. A
									// non-numeric name throws NumberFormatException and leaves
									// desc null, so that entry is treated as suspect below.
									desc = allDesc.get( Integer.parseInt(FileUtil.getFileName(entryName)) );
									if( desc != null ){
										// skip descriptions that are already loading or loaded
										if( desc.state != TableDescription.UNLOADED )
											continue;
										desc.state = TableDescription.LOADING;
									}
								} catch( NumberFormatException e ) {
									
								}
							}
							
							// An entry whose id has no description, or whose name is not a number,
							// is deleted from the repository and remembered for the log message.
							if( desc != null )
								desc = loadContent(desc);
							else{
								pers.deleteViewDescription(entryName);
								suspect.add(entryName);
							}
						}
						// ALL_VIEWS_LOADED is fired only once the stack is empty, so it is skipped
						// if an exception escapes the loop.
						Notifier.notify(ALL_VIEWS_LOADED, mgr);
					} finally {
						pers.saving = false;
					}
					// All suspect entries are reported in one log line, and finalDirty is set on
					// the manager.
					if( !suspect.isEmpty() ){
						Logger.logInternalError(this, "The following "+suspect.size()+" view entries are suspect and were deleted: "+StringUtil.join(suspect, ", "), null, new Object[0] );
						mgr.finalDirty = true;
					}
				}
			};
			
			ExecutionEngine.execute( load );
		} else {
			Notifier.notify( SECTIONFILE_LOADED, mgr );
		}
	}


	public void initializeData() {

		Notifier.notify( IViewExplorerEvents.MODIFIED );
	}





	
	/**
	 * Creates a new description in the given section and fills it from the file's XML. It is then
	 * named after the file's base name plus the localized imported text, and the import is
	 * announced.
	 */
	public void importViewDescription(String section, IViewDescription ref, String fileName) throws IOException{

		TableDescription desc = mgr.newImportedTableDescription(section, ref);
		descMemento.loadAndInstantiate( new FileReader(fileName), desc );
		desc.name = FileUtil.getFileName(fileName)+I18NMessages.getMessage(I18NKeys.importedText);
		
		mgr.fireViewImported( desc );
	}




	

	/**
	 * Only records of type DESC_CONTENT are decoded; others yield null, as does an unknown change
	 * type. After the change-type byte, each case reads its fields in a fixed order that must
	 * match the order they were written in.
	 */
	public IChangeItem readChangeRecordEntry(byte type, DataInputStream in) throws IOException {
		
		if( type != TableDescriptionChangeItem.DESC_CONTENT  )
			return null;
		
		
		byte changeType = in.readByte();
		
		switch( changeType ) {
		
		case TableDescriptionChangeItem.SECTION_CREATE:
		case TableDescriptionChangeItem.SECTION_MOVE:
			String section = in.readUTF();
			int	index = in.readInt();
			return new TableDescriptionChangeItem(changeType, section, index );
			
		case TableDescriptionChangeItem.SECTION_DELETE:
			section = in.readUTF();
			return new TableDescriptionChangeItem(changeType, section, -1 );
			
		// The constructor takes the new name first and the old name second, the reverse of the
		// order they are read.
		case TableDescriptionChangeItem.SECTION_RENAME:
			String oldName = in.readUTF();
			String newName = in.readUTF();
			return new TableDescriptionChangeItem( changeType, newName, oldName );

		case TableDescriptionChangeItem.DESC_CREATE:
			int id	= in.readInt();
			section	= in.readUTF();
			index	= in.readInt();
			TableDescriptionChangeItem ci = new TableDescriptionChangeItem( changeType, id, section, index );
			ci.newName = in.readUTF();
			return ci;
			
		case TableDescriptionChangeItem.DESC_DELETE:
			id = in.readInt();
			return new TableDescriptionChangeItem( changeType, id, "", -1 );
			
		case TableDescriptionChangeItem.DESC_MOVE:
			id	= in.readInt();
			section	= in.readUTF();
			index	= in.readInt();
			return new TableDescriptionChangeItem( changeType, id, section, index );
			
		case TableDescriptionChangeItem.DESC_RENAME:
			id	= in.readInt();
			ci = new TableDescriptionChangeItem( changeType, id );
			ci.newName = in.readUTF();
			return ci;
			
		case TableDescriptionChangeItem.DESC_CONTENT:
			id = in.readInt();
			ci = new TableDescriptionChangeItem( changeType, id );
			ci.xml = in.readUTF();
			return ci;
		}
		
		return null;
	}


	
	/**
	 * Returns false for foreign items so they stay unhandled here. Every
	 * TableDescriptionChangeItem sets finalDirty, and after the change is applied the item is
	 * passed to the analyzer.
	 */
	public boolean applyChangeItem(IChangeItem item, long lastModified) throws ApplyChangeRecordException {

		if( item instanceof TableDescriptionChangeItem ) {
			mgr.finalDirty = true;
			TableDescriptionChangeItem ci = (TableDescriptionChangeItem)item;
			
			switch( ci.getChangeType() ) {
			case TableDescriptionChangeItem.DESC_CONTENT:
				
				try {
					TableDescription desc = (TableDescription)mgr.getViewDescription(ci.getId());
					if( desc != null ){
						// The current description is fully loaded first, so that it is complete
						// when it is kept as oldDesc.
						if( desc.state != TableDescription.LOADED )
							fillTableDescription(desc);
						// The record's XML is parsed into a fresh description and also stored as
						// the view file, dated lastModified. The new description keeps the old
						// one's name and id, is marked LOADED and replaces the old one in the
						// manager.
						TableDescription newDesc = descMemento.loadAndInstantiate( new StringReader(ci.xml), null );
						pers.setTableDescription( StringUtil.toByteArray(ci.xml), ci.getId()+"" );
						pers.adaptModificationDate(FileUtil.appendExtension(ci.getId()+"", "view"), lastModified );
						newDesc.name = desc.name;
						newDesc.id = ci.getId();
						newDesc.state = TableDescription.LOADED;
						mgr.exchangeDescription(newDesc, desc);
						ci.desc    = newDesc;
						ci.oldDesc = desc; 
						
						break;
					} else
						throw new RuntimeException("No view for id: "+ci.getId() );
				} catch( Exception e ) { 
					throw new ApplyChangeRecordException( "Cannot load view description: "+e.getMessage() );
				}
				
			case TableDescriptionChangeItem.SECTION_CREATE:
				mgr.newSectionFromCR( ci.section, ci.index );
				break;

			case TableDescriptionChangeItem.SECTION_DELETE:
				// Public visibility is recorded before the section is removed.
				ci.wasPublic	= mgr.isSectionPublic(ci.section);
				mgr.deleteSectionFromCR(ci.section );
				break;

			case TableDescriptionChangeItem.SECTION_MOVE:
				mgr.moveSectionFromCR(ci.section, ci.index);
				break;

			case TableDescriptionChangeItem.SECTION_RENAME:
				mgr.renameSectionFromCR(ci.oldName, ci.section);
				// After a rename, visibility is queried under the new name held in ci.section.
				ci.wasPublic = mgr.isSectionPublic(ci.section);
				break;

			case TableDescriptionChangeItem.DESC_CREATE:
				ci.desc = mgr.newTableDescriptionFromCR(ci.getId(), ci.section, ci.index, ci.newName);
				break;

			case TableDescriptionChangeItem.DESC_DELETE:
				IViewDescription view = mgr.getViewDescription(ci.getId());
				// The CHECK_PERSONAL_VIEW answer is stored as wasPublic. The view file is deleted
				// from the repository even when no view with that id exists.
				ci.wasPublic = Notifier.notify( TableDescriptionsManager.CHECK_PERSONAL_VIEW, view ).doit;
				ci.section = mgr.getSection(view);
				String fileName = TableDescription.getFileName(ci.getId());
				if( view != null ){
					ci.desc = view;
					mgr.deleteTableDescriptionFromCR(view);
				}
				pers.deleteViewDescription(fileName);
				break;
				
			case TableDescriptionChangeItem.DESC_MOVE:
				view = mgr.getViewDescription(ci.getId());
				if( view != null ){
					// oldName is reused here to hold the section the view is moved from.
					ci.oldName = mgr.getSection(view);
					ci.desc = view;
					mgr.moveDescFromCR(view, ci.section, ci.index );
				}
				break;
				
			case TableDescriptionChangeItem.DESC_RENAME:
				view = mgr.getViewDescription(ci.getId());
				if( view != null )
					ci.oldName = mgr.renameTableDescriptionFromCR(view, ci.newName);
				break;
			}
			
			
			// Every change except content changes the section tree, so the whole manager is
			// marshalled and saved as the section file with the record's timestamp.
			if( ci.getChangeType() != TableDescriptionChangeItem.DESC_CONTENT ) {
				String sections = memento.marshal( mgr );
				pers.setSections( StringUtil.toByteArray(sections), lastModified );
			}
			mgr.analyzer.analyseChangeItem(ci);
			return true;
		}
		return false;
	}








	public void finalizeChangeRecordReading() {
	}
	
	
	
	
	/**
	 * Copies a description by marshalling it and parsing the result into a new instance; an
	 * IOException yields null.
	 */
	public TableDescription copyTableDescription( TableDescription desc ) {
		
		try{
			return descMemento.loadAndInstantiate( new StringReader(descMemento.marshal(desc)), null );
		}catch( IOException e ){
			return null;
		}
	}
	

	
	/**
	 * Fill table description.
	 *
	 * @param desc the description.
	 * @return the filled table description.
	 */
	public TableDescription fillTableDescription(TableDescription desc) {
		// A null or already LOADED description is returned as is, without taking the lock.
		if( desc == null || desc.state == TableDescription.LOADED )
			return desc;
		
		synchronized(this) {
			// another thread is loading this description: wait until it is done
			if( desc.state == TableDescription.LOADING ) {
				// While another thread loads, this one polls every 100 ms and ignores interrupts,
				// still holding the monitor. loadContent sets LOADED without the lock, so the
				// other thread can finish.
				while( desc.state == TableDescription.LOADING ) {
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					
				}
				return desc;
			}
			
			desc.state = TableDescription.LOADING;
		}
		return loadContent(desc);
	}
	
	

	
	/**
	 * Loads the table descriptions content.
	 *
	 * @param desc the description.
	 * @return the filled table description.
	 */
	private TableDescription loadContent(TableDescription desc) {
		
		// A null XML leaves the description unchanged, and an IOException is only logged. In both
		// cases the state becomes LOADED, so waiters in fillTableDescription stop polling.
		if( desc != null ) {
			try{
				String xml = pers.getTableDescription( desc.id+"" );
				if( xml != null )
					desc = descMemento.loadAndInstantiate( new StringReader(xml), desc );
			}catch( IOException e ){
				Logger.logInternalError(this, "Cannot load view: "+desc.id, e, new Object[0] );
			}
			desc.state = TableDescription.LOADED;
		}
		return desc;
	}
	
	
	




	public int getAdminHistoryRecordType() {
		return ViewHistoryDataRecord.TYPE;
	}




	public IAdminHistoryDataRecord loadHistoryRecord(DataInputStream in) throws IOException{
		return ViewHistoryDataRecord.load(in);
	}
	
}
