package de.evbenia.tableview.process;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.actions.ActionManager;
import de.evbenia.core.explorer.IViewExplorerEvents;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.IUndoListener;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.core.undo.UndoService;
import de.evbenia.core.utils.SortedMapOfLists;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.persistence.changeRecords.IChangeItem;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.tableview.I18NKeys;
import de.evbenia.tableview.actions.TableContentExtractorAction;
import de.evbenia.tableview.entities.ColumnContainer;
import de.evbenia.tableview.entities.ColumnDescription;
import de.evbenia.tableview.entities.HeadlineDescription;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.history.ViewHistoryAnalyser;
import de.evbenia.tableview.history.ViewHistoryDataRecord;
import de.evbenia.tableview.persistence.TableDescriptionSaver;
import de.evbenia.tableview.persistence.TableDescriptionsLoader;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class TableDescriptionsManager manages all {@link TableDescription}s.
 * <p>
 * The main functionality of this class is to hold all TableDescriptions in a
 * {@link SortedMapOfLists}. The order of the map, and therefore the order of the contained TableDescriptions plus the order of the single
 * TableDescriptions inside the list determines the hierarchical structure seen in the ExplorerView.
 */
public class TableDescriptionsManager implements IApplicationComponent, IUndoListener, IViewExplorerEvents {

    /** Type id for this kind of IViewsManager. */
    public final static int VIEW_TYPE = 1;
    
    /**
     * Used to notify changes to the ViewExplorerView.
     */
    public final EventType COMMIT_DIRTY_ELEMENTS = new EventType();

    /** The environment. */
    private Environment env;

    /**
     * The SortedMapOfLists to manage all ViewsDescriptions in a list under a unique String key (the section name).
     */
    public final SortedMapOfLists<String, IViewDescription> explorerEntries = new SortedMapOfLists<String, IViewDescription>();

    /**
     * A set with all the section names of the sections created during the edit session.
     * <p>
     * This set is used in <code>getVisibleViews()</code> to keep empty sections created during the edit session visible, and is cleared in
     * <code>commitDirtyElements()</code>.
     * 
     * @see #commitDirtyElements()
     */
    public final Set<String> newSections = new HashSet<String>();

    /**
     * A set with the dirty descriptions, that is the imported views and the view created for a new repository.
     * <p>
     * This set is filled in <code>commitDirtyElements()</code> and reset in <code>clearDirty()</code>.
     * 
     * @see #commitDirtyElements()
     */
    public Set<IViewDescription> dirties;

    /**
     * A set with all TableDescriptions that were imported or copied.
     * <p>
     * The contents are added to the dirties in <code>commitDirtyElements()</code>.
     * 
     * @see #commitDirtyElements()
     * @see #newDesc
     */
    public Set<IViewDescription> imported;

    /**
     * A list with the TableDescriptions that were deleted during the edit session.
     * <p>
     * This list is cleared in <code>clearDirty()</code>.
     * 
     * @see #clearDirty()
     */
    public List<IViewDescription> deleted = new ArrayList<IViewDescription>();

    /** The loader. */
    public TableDescriptionsLoader loader;

    /** The saver. */
    public TableDescriptionSaver saver;

    /** The analyzer (if available) */
    public ViewHistoryAnalyser analyzer;

    /** This view manager's undo manager. */
    public TableDescriptionsUndoManager undoMgr;

    /**
     * Set with the undo managers of all open views.
     * <p>
     * Undo managers of this view type are removed from this set when the dirty state is cleared.
     * 
     * @see #clearDirty()
     */
    public Set<UndoManager> viewUndoMgrs = new HashSet<UndoManager>();

    /**
     * Set with <code>IDescriptionsManagers</code> that contribute to the hierarchical structure, too.
     * <p>
     * This includes all descriptions managers except this one.
     * 
     * @see #registerOtherViewManager(IDescriptionsManager)
     */
    private Set<IDescriptionsManager> otherViewMgrs = new HashSet<IDescriptionsManager>();

    /**
     * Creates a new instance of <code>ViewsManager</code>.
     */
    public TableDescriptionsManager() {
        undoMgr = new TableDescriptionsUndoManager(this);
    }

    /**
     * Gets the id.
     * 
     * @see IApplicationComponent#getId()
     */
    public String getId() {
        return "ViewsManager";
    }

    /**
     * Gets the priority level.
     * 
     * @see IApplicationComponent#getPriorityLevel()
     */
    public double getPriorityLevel() {
        return 6.4;
    }

    /**
     * Initialize.
     * 
     * @see IApplicationComponent#initialize(Environment)
     */
    @Override
    public void initialize(final Environment env) {
        this.env = env;

        RepositoryPersistor pers = (RepositoryPersistor) env.getComponent("RepositoryPersistor");
        // Without a RepositoryPersistor, `loader`, `saver` and `analyzer` stay null. Every use of
        // them outside `load` requires one to have been found.
        if (pers != null) {
            pers.registerDataLoader(loader = new TableDescriptionsLoader(this));
            pers.registerDataSaver(saver = new TableDescriptionSaver(this));
            analyzer = new ViewHistoryAnalyser(this);
            // The saver shares the loader's memento objects, so both see the same state.
            saver.memento = loader.memento;
            saver.descMemento = loader.descMemento;
        }
        hookListeners();
        ActionManager.getDefault().registerAction(new TableContentExtractorAction()); // Contribute to Action-Manager
    }

    /**
     * Start.
     * 
     * @see IApplicationComponent#start()
     */
    @Override
    public void start() {
        // not needed
    }

    /**
     * Dispose.
     * 
     * @see IApplicationComponent#dispose()
     */
    @Override
    public void dispose() {
        explorerEntries.clear();
        // Listeners are told once that the explorer is now empty. Only then are the MODIFIED
        // listeners removed.
        Notifier.notify(MODIFIED);
        Notifier.removeListener(MODIFIED);
    }

    /**
     * Load.
     * <p>
     * Loads all tables into the specified TableDescription.
     * 
     * @param desc
     *            the desc
     */
    public void load(final TableDescription desc) {

        if (loader != null) {
            loader.fillTableDescription(desc);
        }
    }

    /**
     * Commit dirty elements.
     * <p>
     * This method removes empty lists from the view explorer's map, clears the list of newly created sections, assigns unique ids to the
     * TableDescriptions if necessary, fires the event COMMIT_DIRTY_ELEMENTS and adds the imported views as well as the view created for a new
     * repository to the dirties.
     */
    public void commitDirtyElements() {
        // Removing empty lists and then clearing `newSections` drops the empty sections created in
        // this session from view.
        explorerEntries.removeEmptyLists();
        newSections.clear();
        // Ids are assigned before COMMIT_DIRTY_ELEMENTS is fired, so listeners never see a view
        // with id 0.
        assignIds();
        Notifier.notify(COMMIT_DIRTY_ELEMENTS);
        if (imported != null && !imported.isEmpty()) {
            if (dirties == null) {
                dirties = new HashSet<IViewDescription>();
            }
            dirties.addAll(imported);
        }
        // The view created for a new repository counts as dirty unless its creation was undone,
        // since `unCreateDescription` adds it to `deleted`.
        if (newDesc != null && !deleted.contains(newDesc)) {
            if (dirties == null) {
                dirties = new HashSet<IViewDescription>();
            }
            dirties.add(newDesc);
        }
    }

    /**
     * Sets the dirties.
     * 
     * @see #dirties
     * @param descs
     *            the new dirties
     */
    public void setDirties(final Set<IViewDescription> descs) {
        dirties = new HashSet<IViewDescription>();
        for (IViewDescription desc : descs) {
            // Descriptions deleted in this session never become dirty.
            if (!deleted.contains(desc)) {
                dirties.add(desc);
            }
        }
    }

    /**
     * Checks if is dirty.
     * <p>
     * Does this ViewsManager contain any dirty views?
     * <p>
     * Dirty are deletions during the edit session and undoable changes of this manager or of the undo managers of open views.
     * 
     * @return true, if is dirty
     */
    public boolean isDirty() {
        // Only view undo managers of VIEW_TYPE count. Managers of other types in `viewUndoMgrs`
        // are ignored.
        boolean dirty = undoMgr.hasUndoTransactions() || !deleted.isEmpty();
        for (UndoManager mgr : viewUndoMgrs) {
            dirty |= mgr.getType() == VIEW_TYPE && mgr.hasUndoTransactions();
        }
        return dirty;
    }

    /**
     * Clears the dirty elements from the view manager.
     */
    public void clearDirty() {
        // clear own undo manager
        undoMgr.clearUndoList();
        deleted.clear();
        dirties = null;
        // clear views undo managers
        Iterator<UndoManager> it = viewUndoMgrs.iterator();
        while (it.hasNext()) {
            UndoManager mgr = it.next();
            // Managers of other types stay registered and keep their undo lists.
            if (mgr.getType() == VIEW_TYPE) {
                mgr.clearUndoList();
                it.remove();
            }
        }
    }

    /**
     * Register view undo listener.
     * 
     * @see #viewUndoMgrs
     * @param undoMgr
     */
    public void registerViewUndoListener(final UndoManager undoMgr) {
        viewUndoMgrs.add(undoMgr);
    }

    /**
     * Unregister view undo listener.
     * <p>
     * Removes the undo listener from the local list.<br>
     * <br>
     * 
     * @see #viewUndoMgrs
     * @param undoMgr
     *            the undo manager
     */
    public void unregisterViewUndoListener(final UndoManager undoMgr) {
        viewUndoMgrs.remove(undoMgr);
    }

    /**
     * Assigns ids to all TableDescription objects that have not been assigned an id, yet.
     * <p>
     * For each id, it is checked that it is not already in use and that it is not 0.
     * <p>
     * This method is called during <code>commitDirtyElements()</code> and when copies or new views are created.
     * 
     * @see #commitDirtyElements()
     */
    public void assignIds() {
        Set<IViewDescription> elements = explorerEntries.getAllElements();
        Set<Integer> ids = new HashSet<Integer>();
        // collect all ids that are already in use
        for (IViewDescription desc : elements) {
            if (desc.getID() != 0) {
                ids.add(desc.getID());
            }
        }
        // create new random ids for all views that have no id yet
        for (IViewDescription desc : elements) {
            // Draws candidates from 0 to 9999 until one is neither 0 nor already taken. Assigned
            // ids therefore always lie between 1 and 9999. The set `ids` also collects ids handed
            // out earlier in this same pass, so two new views never receive the same id.
            while (desc.getID() == 0) {
                int id = (int) (Math.random() * 10000);
                if (!ids.contains(id) && id != 0) { // no double ids and 0
                    ids.add(id);
                    desc.setID(id);
                }
            }
        }
    }

    /**
     * Persist TableDescriptions.
     * <p>
     * Invokes the TableDescriptionSaver to persist all of the specified descriptions and sets <code>finalDirty</code>.
     * 
     * @param affectedViews
     *            a set with TableDescriptions
     */
    public void persistTableDescriptions(final Set<TableDescription> affectedViews) {
        for (TableDescription desc : affectedViews) {
            saver.persistTableDescription(desc);
        }
        // Set even when the given set is empty.
        finalDirty = true;
    }

    /**
     * Set to true once table descriptions have been persisted.
     */
    public boolean finalDirty;

    /**
     * Register other view manager.
     * 
     * @param mgr
     *            the mgr
     */
    public void registerOtherViewManager(final IDescriptionsManager mgr) {
        otherViewMgrs.add(mgr);
    }

    /**
     * Gets descriptions map.
     * <p>
     * 
     * @return a map with all IViewDescriptions contained in the VM, keyed by id.
     */
    public Map<Integer, IViewDescription> getAllDescriptions() {
        Map<Integer, IViewDescription> map = new HashMap<Integer, IViewDescription>();
        for (IViewDescription desc : explorerEntries.getAllElements()) {
            // Later views with an equal id overwrite earlier ones. All views still at id 0
            // collapse into one entry.
            map.put(desc.getID(), desc);
        }
        return map;
    }

    /**
     * Gets all table descriptions.
     * 
     * @return the all table descriptions
     */
    public Map<Integer, TableDescription> getAllTableDescriptions() {
        Map<Integer, TableDescription> map = new HashMap<Integer, TableDescription>();
        for (IViewDescription desc : explorerEntries.getAllElements()) {
            if (desc instanceof TableDescription) {
                map.put(desc.getID(), (TableDescription) desc);
            }
        }
        return map;
    }

    /**
     * Gets the description with specified id.
     * 
     * @param id
     *            the id
     * @return the view description
     */
    public IViewDescription getViewDescription(final int id) {
        // Returns the first view with that id, or null if there is none.
        for (IViewDescription desc : explorerEntries.getAllElements()) {
            if (desc.getID() == id) {
                return desc;
            }
        }
        return null;
    }

    /**
     * Returns all available section names in an array.
     * <p>
     * Notice that the list of section names may contain sections that are in fact empty, that is do not contain any visible views.
     */
    public Object[] getSections() {
        return explorerEntries.keyList();
    }

    /**
     * Returns all views for the specified section name that are visible.
     * <p>
     * Returns null if the section contains no visible views and has not been created during the edit session.
     */
    public List<IViewDescription> getVisibleViews(final String section) {
        // retry as long as the section list is modified concurrently
        while (true) {
            // `getElements` returns the live section list. If another thread changes it while the
            // loop runs, the whole pass restarts with a fresh `entries` list, so no view is added
            // twice.
            try {
                List<IViewDescription> entries = new ArrayList<IViewDescription>();
                // if this list is simultaneously modified, we get an exception
                // here!
                List<IViewDescription> all = explorerEntries.getElements(section);
                for (IViewDescription desc : all) {
                    // Listeners of ABOUT_TO_SHOW_VIEW can hide a view by clearing `doit`.
                    if (Notifier.notify(ABOUT_TO_SHOW_VIEW, desc).doit) {
                        entries.add(desc);
                    }
                }
                // A section created during this edit session yields an empty list instead of null,
                // so it still counts as visible.
                if (entries.isEmpty() && !newSections.contains(section)) {
                    return null;
                }
                return entries;
            } catch (ConcurrentModificationException e) {
                // do nothing and repeat again ...
            }
        }
    }

    public List<IViewDescription> getAllViews(final String section) {
        List<IViewDescription> entries = new ArrayList<IViewDescription>();
        entries.addAll(explorerEntries.getElements(section));
        return entries;
    }

    /**
     * Returns the section name for the specified entry.
     * <p>
     * 
     * @param entry
     * @return the containing section of the specified entry, or null - if not existing in the entries list.
     */
    public String getSection(final IViewDescription entry) {
        return (String) explorerEntries.getContainingListKey(entry);
    }

    /**
     * Creates a new section named <i>New List</i> or <i>Default List</i> (when the entries list is empty), numbered when a section of that
     * name exists.
     * <p>
     * If the current user is not allowed to change the public view hierarchical structure, the method returns null without a new section being
     * added.
     * 
     * @see #newTableDescription(String)
     * @return the section name
     */
    public String newSection() {
        // The default name is chosen only when no section exists at all at the time of the call.
        String section = I18NMessages.getMessage((explorerEntries.isEmpty() ? I18NKeys.defltSectionName : I18NKeys.newSectionName));
        section = doNewSection(section);
        if (section != null) {
            undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newSection, this,
                    new String[] { section }));
        }
        return section;
    }

    /**
     * Creates a new section positioned behind the reference section.
     * <p>
     * The new section name is <i>New List</i> or <i>Default List</i> (when the entries list is empty), numbered when a section of that name
     * exists.
     * <p>
     * If the current user is not allowed to change the public view hierarchical structure, the method returns null without a new section being
     * created.
     * 
     * @param ref
     *            the section behind which the new section is placed
     * @return the new section's name
     */
    public String newSection(final String ref) {
        String section = I18NMessages.getMessage((explorerEntries.isEmpty() ? I18NKeys.defltSectionName : I18NKeys.newSectionName));
        section = doNewSection(section);
        if (section != null) {
            undoMgr.addTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newSection, this, new String[] { section }));
            // The move is recorded inside the open newSection transaction, so one undo removes the
            // section and its placement together.
            moveSection(section, ref, true);
            undoMgr.commitTransaction();
        }
        return section;
    }

    /**
     * Adds the section if the current user is not restricted, numbered when a section of that name exists.
     * 
     * @param section
     *            the section
     * @return the added section, or null if the user is restricted
     */
    private String doNewSection(String section) {
        if (Notifier.notify(IAccessControlEvents.CHECK_NOT_RESTRICTED_USER).doit) {
            String name = section;
            // Numbering starts at 2. If the name and the name followed by 2 both exist, the name
            // followed by 3 is used.
            for (int i = 2; explorerEntries.containsKey(section); i++) {
                section = name + " " + i;
            }
            addSection(section);
            newSections.add(section);
            return section;
        }
        return null;
    }

    /**
     * Add the specified section to the internal list of the view explorer.
     * <p>
     * Creates an empty list in the view explorer if not existing and fires the event MODIFIED.
     * 
     * @param section
     *            the name of the new section
     */
    public void addSection(final String section) {
        // `getList` creates an empty list for a name not yet present.
        explorerEntries.getList(section);
        fireModified(section);
    }

    /**
     * Deletes a section.
     * <p>
     * An empty section is removed. The views of a non-empty section other than the default section are moved to the default section (which is
     * created if necessary) before the section is removed. A non-empty default section is retained.
     * 
     * @param name
     *            the name
     */
    public void deleteSection(final String name) {
        synchronized (explorerEntries) {
            int index = explorerEntries.indexOfKey(name);
            List<IViewDescription> views = explorerEntries.getElements(name);
            // The position and public state are captured before any change, so an undo can restore
            // the section in place.
            boolean wasPublic = isSectionPublic(name);
            String DEFAULT_SECTION_NAME = I18NMessages.getMessage(I18NKeys.defltSectionName);
            // An empty section is always removed, including the default one. A non-empty default
            // section is left unchanged and records no transaction.
            if (DEFAULT_SECTION_NAME.equals(name) || views.isEmpty()) {
                if (views.isEmpty()) {
                    eraseSection(name);
                    undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.deleteSection, this, index,
                            wasPublic, new String[] { name }));
                }
                return; // prevent a non-empty default list from being deleted
            }
            // the section contains views -> move them to the default section
            undoMgr.addTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.deleteSection, this, index, wasPublic,
                    new String[] { name }));
            // The default section may be missing here. Its name is not taken, so `doNewSection`
            // adds it without a number. The creation is nested inside the open delete transaction.
            if (!explorerEntries.containsKey(DEFAULT_SECTION_NAME)) {
                String dflt = doNewSection(DEFAULT_SECTION_NAME);
                undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newSection, this,
                        new String[] { dflt }));
            }
            // The views are copied because `views` is the live list of the section that the move
            // empties. `moveExplorerEntries` also alters the list it is given.
            List<IViewDescription> toMove = new ArrayList<IViewDescription>();
            toMove.addAll(views);
            moveExplorerEntries(toMove, DEFAULT_SECTION_NAME);
            undoMgr.commitTransaction();
            eraseSection(name);
        }
    }

    /**
     * Force the removal of the specified section from the explorerEntries map.
     * <p>
     * The method fires MODIFIED.
     * 
     * @param name
     *            the section's name
     */
    public void eraseSection(final String name) {
        explorerEntries.remove(name);
        fireModified(null);
    }

    /**
     * Move/insert a section entry at the position before/after the specified target.
     * <p>
     * Generates appropriate undoable events.
     * 
     * @param client
     *            the section that is to be moved.
     * @param target
     *            the reference section or description, or null to move to the end
     * @param after
     *            whether to insert after the target section
     */
    public void moveSection(final String client, Object target, boolean after) {
        if (client.equals(target)) {
            return;
        }
        if (explorerEntries.containsKey(client)) {
            int oldIndex = explorerEntries.indexOfKey(client);
            int index = -1;
            // A view target is replaced by its containing section, and the client always goes
            // after that section.
            if (target instanceof TableDescription) {
                // find containing section and insert relative to that section
                Object[] sections = getSections();
                for (int i = 0; i < sections.length; i++) {
                    String section = (String) sections[i];
                    if (explorerEntries.getElements(section).contains(target)) {
                        target = section;
                        after = true;
                        break;
                    }
                }
            }
            // A null target moves the client to the last position.
            if (target == null) {
                index = explorerEntries.size() - 1; // move after last element
            } else if (target instanceof String) {
                // Adding 1 for "after" points at the slot behind the target. If that slot lies
                // beyond the client's old position, it shrinks by one. Example: sections [A, B, C,
                // D], moving B (oldIndex 1) after D gives 3 + 1 = 4, then 3, so the result is [A,
                // C, D, B].
                index = explorerEntries.indexOfKey((String) target) + (after ? 1 : 0);
                if (index > oldIndex) {
                    index--; // the moved section leaves its place before it is inserted
                }
            }
            // Targets that are neither null, a String nor a contained TableDescription leave the
            // index at -1, and nothing is moved.
            if (index >= 0) {
                explorerEntries.moveKey(client, index);
                // A move that keeps the old position records no transaction and fires nothing.
                if (index != oldIndex) {
                    undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveSection, this, oldIndex,
                            index, new String[] { client }));
                    fireModified(client);
                }
            }
        }
    }

    /**
     * Undo of moveSection.
     * 
     * @param client
     *            the section
     * @param index
     *            the index to move the section to
     */
    public void undoMoveSection(final String client, final int index) {
        explorerEntries.moveKey(client, index);
        fireModified(client);
    }

    /**
     * Rename section.
     * <p>
     * Renames the specified section and fires MODIFIED.
     * 
     * @param newName
     *            the new name
     * @param oldName
     *            the old name
     */
    public void renameSection(final String oldName, final String newName) {
        if (oldName != null && !oldName.equals(newName)) {
            List<IViewDescription> allViews = explorerEntries.getList(oldName);
            List<IViewDescription> visibleViews = getVisibleViews(oldName);
            // If every view is visible, the section key is simply renamed. Otherwise only the
            // visible views go to a new section, and hidden views stay under the old name. A null
            // result (no visible views) also takes the second branch, where moving a null list
            // does nothing.
            if (visibleViews != null && allViews.size() == visibleViews.size()) {
                // all views in the section are visible, so no
                // moves are necessary
                doRenameSection(oldName, newName);
                undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.renameSection, this,
                        new String[] { oldName, newName }));

            } else {
                explorerEntries.getList(newName);
                undoMgr.addTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.renameSection2, this,
                        new String[] { newName }));
                // The new section goes directly behind the old one. With the old one at index 2,
                // it lands at 3. The move event records the same index twice.
                int index = explorerEntries.indexOfKey(oldName) + 1;
                explorerEntries.moveKey(newName, index); // place the new section
                // behind the old one ...
                undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveSection, this, index, index,
                        new String[] { newName }));
                if (newSections.contains(oldName)) {
                    newSections.remove(oldName);
                    newSections.add(newName);
                }
                // move the visible views ...
                moveExplorerEntries(visibleViews, newName);
                undoMgr.commitTransaction();
            }
            fireModified(newName);
        }
    }

    /**
     * Do rename section.
     * 
     * @param oldName
     *            the old name
     * @param newName
     *            the new name
     */
    public void doRenameSection(final String oldName, final String newName) {
        synchronized (explorerEntries) {
            // If the old section is missing, it is first created empty, so `newName` always exists
            // afterwards.
            if (!explorerEntries.containsKey(oldName)) { // the old section
                // may be missing
                addSection(oldName);
            }
            explorerEntries.replaceKey(oldName, newName);
            if (newSections.contains(oldName)) {
                newSections.remove(oldName);
                newSections.add(newName);
            }
        }
    }

    /**
     * Returns the name of the last visible section.
     * 
     * @return the last visible section
     */
    public String getLastVisibleSection() {
        Object[] sections = getSections();
        for (int i = sections.length - 1; i >= 0; i--) {
            String section = (String) sections[i];
            // Sections created in this session count as visible even when empty.
            if (getVisibleViews(section) != null) {
                return section;
            }
        }
        return null;
    }

    /**
     * Gets the first visible or new section.
     * 
     * @return the first list, creating a new one if no visible exist
     */
    public String getFirstVisibleOrNewSection() {
        Object[] sections = getSections();
        for (int i = 0; i < sections.length; i++) {
            String section = (String) sections[i];
            if (getVisibleViews(section) != null) {
                return section;
            }
        }
        // Returns null if the user may not create sections.
        return newSection();
    }

    /**
     * Creates a new TableDescription and adds it at the beginning of the specified section, or at the end of the last visible one if none had
     * been specified, creating a default section if no section exists.
     */
    public TableDescription newTableDescription(final String section) {
        return newTableDescription(section, true);
    }

    private TableDescription newTableDescription(String section, final boolean isNew) {
        boolean addAtEnd = false;
        try {
            // The cover transaction stays open while the nested events are recorded. The finally
            // block closes it on every exit, including the early null return and exceptions.
            TableDescriptionChangeEvent event = new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newDescriptionCover, this);
            undoMgr.addTransaction(event);
            if (section == null) {
                if (!explorerEntries.isEmpty()) {
                    section = getLastVisibleSection();
                } else {
                    // For a restricted user `newSection` returns null, and no view is created.
                    if (newSection(section = I18NMessages.getMessage(I18NKeys.defltSectionName)) == null) {
                        return null; // user is not allowed to create a
                        // section ...
                    }
                }
                addAtEnd = true; // no section specified, so add at end
            }
            TableDescription desc = new TableDescription();
            if (isNew) { // create name and enable title cell editing
                desc.name = I18NMessages.getMessage(I18NKeys.newViewName);
                desc.rootLine.isEditEnabled = true;
            }
            event.desc = desc;
            desc.state = TableDescription.LOADED;
            undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newDescription, this, desc,
                    new String[] { section }));
            synchronized (explorerEntries) {
                List<IViewDescription> list = explorerEntries.getList(section);
                if (addAtEnd) {
                    list.add(desc);
                } else {
                    list.add(0, desc);
                }
                // The move event with old index -1 and a null old section records the insertion as
                // a creation.
                undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveDescription, this, desc, -1,
                        addAtEnd ? list.size() - 1 : 0, new String[] { null, section }));
            }
            assignIds();
            Notifier.notify(CONFIG_CREATED, desc);
            if (isNew) {
                fireModified(desc);
                Notifier.notify(SHOW_NEW_CONFIG, desc);
            }
            return desc;
        } finally {
            undoMgr.commitTransaction();
        }
    }

    /**
     * Checks if is section empty.
     * <p>
     * Checks if the section does not contain any elements.
     * 
     * @param section
     *            the section
     * @return true, if is section empty
     */
    public boolean isSectionEmpty(final String section) {
        return !explorerEntries.hasElements(section);
    }

    /**
     * Creates a new TableDescription and adds it behind the specified view in the list where that view is contained.
     */
    public TableDescription newTableDescription(final IViewDescription ref) {
        return newTableDescription(ref, true);
    }

    private TableDescription newTableDescription(final IViewDescription ref, final boolean isNew) {
        if (ref == null) {
            return newTableDescription((String) null);
        }
        TableDescription desc;
        desc = new TableDescription();
        if (isNew) {
            desc.name = I18NMessages.getMessage(I18NKeys.newViewName);
            desc.rootLine.isEditEnabled = true;
        }
        undoMgr.addTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newDescriptionCover, this, desc, new String[] {}));
        desc.state = TableDescription.LOADED;
        synchronized (explorerEntries) {
            String section = getSection(ref);
            undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newDescription, this, desc,
                    new String[] { section }));
            List<IViewDescription> list = explorerEntries.getElements(section);
            if (list == null) {
                throw new de.evbenia.core.utils.InternalError("Cannot create new TableDescription with unknown ref: " + ref.getName());
            }
            {
                // The new view is inserted directly behind `ref`. Example: `ref` at index 2 puts
                // the new view at index 3.
                int pos = list.indexOf(ref);
                list.add(pos + 1, desc);
                undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveDescription, this, desc, -1,
                        pos + 1, new String[] { null, section }));
            }
        }
        undoMgr.commitTransaction();
        assignIds();
        Notifier.notify(CONFIG_CREATED, desc);
        if (isNew) {
            fireModified(desc);
            Notifier.notify(SHOW_NEW_CONFIG, desc);
        }
        return desc;

    }

    /**
     * Creates a copy from the specified TableDescription and adds it behind the original.
     * <p>
     * The new view gets assigned a new unique id and is added immediately to the hierarchical structure.
     * <p>
     * The new view becomes visible.
     */
    public TableDescription copyTableDescription(final TableDescription desc) {
        // Requires the loader, so a RepositoryPersistor must have been found in `initialize`. The
        // copy gets its id in `registerCopiedView`.
        TableDescription copyDesc = loader.copyTableDescription(desc);
        copyDesc.name = I18NMessages.getMessage(I18NKeys.copyOf, new Object[] { desc.name });
        copyDesc.state = TableDescription.LOADED;
        undoMgr.addTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.copyDescription, this, copyDesc, new String[] {}));
        synchronized (explorerEntries) {
            String section = getSection(desc);
            undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.newDescription, this, copyDesc,
                    new String[] { section }));
            List<IViewDescription> list = explorerEntries.getElements(section);
            int pos = list.indexOf(desc);
            list.add(pos + 1, copyDesc);
            undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveDescription, this, copyDesc, -1,
                    pos + 1, new String[] { null, section }));
        }
        undoMgr.commitTransaction();
        registerCopiedView(copyDesc);
        return copyDesc;
    }

    /**
     * Undoes the creation of the specified description.
     * <p>
     * Removes it from the imported set, marks the view created for a new repository as deleted and fires CONFIG_CREATE_UNDONE.
     *
     * @param desc
     *            the desc
     */
    public void unCreateDescription(final TableDescription desc) {
        if (imported != null) {
            imported.remove(desc);
        }
        // Marking the view as deleted keeps `commitDirtyElements` from adding it to the dirties.
        if (newDesc == desc) {
            deleted.add(newDesc);
        }
        Notifier.notify(CONFIG_CREATE_UNDONE, desc);
    }

    /**
     * Re create description.
     * <p>
     * Redoes the creation of the specified description.
     *
     * @see #unCreateDescription(TableDescription)
     * @param desc
     *            the desc
     */
    public void reCreateDescription(final TableDescription desc) {
        if (imported != null) {
            imported.add(desc);
        }
        if (newDesc == desc) {
            deleted.remove(newDesc);
        }
        Notifier.notify(CONFIG_CREATED, desc);
        fireModified(desc);
        Notifier.notify(SHOW_NEW_CONFIG, desc);
    }

    /**
     * Creates a new TableDescription behind the specified reference view, or - if no reference is given - in the specified section, and
     * registers it as imported.
     */
    public TableDescription newImportedTableDescription(final String section, final IViewDescription ref) {
        // Imported views are created with `isNew` false, so the MODIFIED and SHOW_NEW_CONFIG
        // events are left to `fireViewImported`.
        TableDescription desc = ref != null ? newTableDescription(ref, false) : newTableDescription(section, false);
        registerImportedView(desc);
        return desc;
    }

    /**
     * Common handling for an imported TableDescription.
     * 
     * @param desc
     *            the imported description
     */
    public void registerImportedView(final IViewDescription desc) {
        // replace the top transaction of the undoMgr by an import event
        // wrapping it
        TableDescriptionChangeEvent newEvent = (TableDescriptionChangeEvent) undoMgr.getTopTransaction();
        // The top transaction must be the creation transaction of `desc`, a
        // TableDescriptionChangeEvent. Wrapping it in the import event makes undoing the import
        // also undo the creation in one step.
        undoMgr.removeTransaction();
        TableDescriptionChangeEvent importEvent //
        = new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.importDescription, this, desc, new String[] {});
        importEvent.add(newEvent);
        undoMgr.addAndCommitTransaction(importEvent);
        // remember that it is imported
        if (imported == null) {
            imported = new HashSet<IViewDescription>();
        }
        imported.add(desc);
        Notifier.notify(UPDATED, desc);
    }

    /**
     * Common handling for a copied TableDescription.
     * <p>
     * Assigns ids, registers the copy as imported and fires the events needed to show the new (copied) view.
     * 
     * @param desc
     *            a new description (generated from a copy) that has to be registered as imported, too
     */
    public void registerCopiedView(final IViewDescription desc) {
        assignIds(); // the copy has been added, so we need to assign an id
        if (imported == null) {
            imported = new HashSet<IViewDescription>();
        }
        imported.add(desc);
        Notifier.notify(CONFIG_CREATED, desc);
        fireModified(desc);
        Notifier.notify(SHOW_NEW_CONFIG, desc);
    }

    /**
     * Fires the necessary events after the import of a view, that is the specified TableDescription, has finished.
     * 
     * @param desc
     */
    public void fireViewImported(final TableDescription desc) {
        fireModified(desc);
        Notifier.notify(SHOW_NEW_CONFIG, desc);
    }

    /**
     * Un import description.
     * <p>
     * Removes the description from or adds it to the imported set.<br>
     * <br>
     * 
     * @param desc
     *            the desc
     * @param undo
     *            whether to remove the description from the imported set
     */
    public void unImportDescription(final IViewDescription desc, final boolean undo) {
        if (undo) {
            // Requires `imported` to exist already. It is created in `registerImportedView` or
            // `registerCopiedView`.
            imported.remove(desc);
        } else {
            imported.add(desc);
        }
    }

    /**
     * Deletes the specified TableDescription objects.
     * <p>
     * This method collects the change events of all deleted descriptions in one transaction.
     */
    public void deleteViewDescriptions(final List<IViewDescription> views) {
        AbstractTransaction tr = null;
        for (IViewDescription desc : views) {
            int index = -1;
            String section = null;
            synchronized (explorerEntries) {
                section = getSection(desc);
                List<IViewDescription> list = explorerEntries.getElements(section);
                // The index is taken before removal, so an undo reinserts the view at its old
                // position.
                if (list != null) {
                    index = list.indexOf(desc);
                    list.remove(desc);
                    deleted.add(desc);
                }
            }
            TableDescriptionChangeEvent event = null;
            if (!(desc instanceof TableDescription)) {
                // Views that are not TableDescriptions are handled by the first registered manager
                // that returns an event. If none does, an InternalError is thrown below.
                for (IDescriptionsManager mgr : otherViewMgrs) {
                    // find the manager providing the delete event
                    event = mgr.getDeleteChangeEvent(desc, section, index);
                    if (event != null) {
                        break;
                    }
                }
            } else {
                event = new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.deleteDescription, this, desc, index, -1,
                        new String[] { section });
            }
            if (event == null) {
                throw new de.evbenia.core.utils.InternalError("no IDescriptionsManager found for " + desc);
            }
            event.wasPublic = Notifier.notify(CHECK_PERSONAL_VIEW, desc).doit;
            // The first event becomes the committed transaction. Later events are attached to it,
            // so one undo restores every view deleted by this call.
            if (tr != null) {
                tr.add(event);
            } else {
                tr = event;
                undoMgr.addAndCommitTransaction(event);
            }
            Notifier.notify(CONFIG_DELETED, desc);
            fireModified(desc);
        }
    }

    /**
     * Undone delete TableDescription.
     * 
     * @param section
     *            the section
     * @param desc
     *            the desc
     * @param index
     *            the index
     */
    public void undoDeleteTableDescription(final String section, final IViewDescription desc, final int index) {
        deleted.remove(desc);
        List<IViewDescription> list = explorerEntries.getElements(section);
        list.add(index, desc);
        Notifier.notify(CONFIG_DELETE_UNDONE, desc);
        fireModified(desc);
        // Registers this manager's undo manager with the UndoService again, as
        // `activateUndoManager` does.
        UndoService.getDefault().registerUndoManager(undoMgr);
    }

    /**
     * Redone delete TableDescription.
     * 
     * @param section
     *            the section
     * @param desc
     *            the desc
     */
    public void redoDeleteTableDescription(final String section, final IViewDescription desc) {
        deleted.add(desc);
        explorerEntries.getElements(section).remove(desc);
        Notifier.notify(CONFIG_DELETED, desc);
        fireModified(desc);
    }

    /**
     * Sets the name of the specified TableDescription to the given value and fires MODIFIED.
     * 
     * @param desc
     *            a view description, may also be a TableDescription itself
     * @param name
     *            the new name
     */
    public void renameTableDescription(final IViewDescription desc, final String name) {
        // The current name must not be null. An unchanged name records no transaction and fires
        // nothing.
        if (!desc.getName().equals(name)) {
            String oldName = desc.getName();
            desc.setName(name);
            undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.renameDescription, this, desc,
                    new String[] { oldName, name }));
            fireModified(desc);
        }
    }

    /**
     * Moves all specified descriptions before or behind the specified ExplorerEntry.
     */
    public void moveExplorerEntries(final List<IViewDescription> toMove, final IViewDescription target, final boolean after) {
        // Nothing is moved relative to a view that is itself being moved.
        if (toMove.contains(target)) {
            return;
        }
        TableDescriptionChangeEvent event = new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveDescriptionCover, this);
        // With a single view the cover event refers to it. For several views it carries none.
        if (toMove.size() == 1) {
            event.desc = toMove.get(0);
        }
        undoMgr.addTransaction(event);
        doMoveExplorerEntries(toMove, target, after);
        undoMgr.commitTransaction();
        fireModified(toMove);
    }

    /**
     * The specified descriptions have to be inserted at the beginning of the specified target section.
     * 
     * @param toMove
     *            the descriptions to move, nothing is done if null or empty
     * @param target
     *            the target section, to insert ALL specified descriptions in
     */
    public void moveExplorerEntries(final List<IViewDescription> toMove, final String target) {
        if (toMove == null || toMove.isEmpty()) {
            return;
        }
        TableDescriptionChangeEvent event = new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveDescriptionCover, this);
        if (toMove.size() == 1) {
            event.desc = toMove.get(0);
        }
        undoMgr.addTransaction(event);
        // The first view is taken out of the caller's list and placed at index 0 of the target
        // section. The remaining views are then chained behind it. The caller's list is one
        // element shorter until it is restored below.
        IViewDescription client = toMove.remove(0);
        String oldSection = getSection(client);
        List<IViewDescription> oldList = explorerEntries.getElements(oldSection);
        int oldIndex = oldList.indexOf(client);
        oldList.remove(client);
        List<IViewDescription> newList = explorerEntries.getList(target);
        newList.add(0, client);
        undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveDescription, this, client, oldIndex, 0,
                new String[] { oldSection, target }));
        doMoveExplorerEntries(toMove, client, true);
        undoMgr.commitTransaction();
        toMove.add(0, client); // restore the caller's list
        fireModified(toMove);
    }

    /**
     * Moves the descriptions in <code>toMove</code> relative to the target, each further one behind the previously moved one.
     * 
     * @param toMove
     * @param target
     * @param after
     */
    private void doMoveExplorerEntries(final List<IViewDescription> toMove, IViewDescription target, boolean after) {
        for (IViewDescription client : toMove) {

            String oldSection = getSection(client); // assume that the client is already part of the explorer
            List<IViewDescription> oldList = explorerEntries.getElements(oldSection);
            int oldIndex = oldList.indexOf(client);

            String newSection = getSection(target);
            List<IViewDescription> newList = explorerEntries.getElements(newSection);

            // The client leaves its old list before the target's position is looked up. When both
            // are in the same list and the client stood before the target, `pos` already reflects
            // the shift.
            oldList.remove(client);
            int pos = newList.indexOf(target);
            if (pos < 0) {
                continue; // target not found
            }
            if (after) {
                pos++;
            }
            newList.add(pos, client);
            undoMgr.addAndCommitTransaction(new TableDescriptionChangeEvent(TableDescriptionChangeEventKey.moveDescription, this, client, oldIndex,
                    pos, new String[] { oldSection, newSection }));
            // Each moved view becomes the anchor for the next one, always "after". The moved views
            // therefore keep their relative order behind the original target.
            target = client;
            after = true;
        }
    }

    /**
     * Undo move view that has been moved to a new place in the hierarchical list of the ViewExplorerView.
     * <p>
     * The old section where the view resided before is necessary to find it exactly.
     * 
     * @param entry
     *            the moved table description
     * @param oldIndex
     *            index of description in the old section
     * @param newIndex
     *            index in the new section
     * @param oldSection
     *            the old section
     * @param newSection
     *            the new section
     */
    public void undoMoveExplorerEntry(final IViewDescription entry, final int oldIndex, final int newIndex, final String oldSection,
            final String newSection) {
        // A move recorded with oldIndex -1 and a null old section stands for the creation of a
        // view. Undoing it only removes the entry from its new section.
        explorerEntries.getElements(newSection).remove(newIndex);
        if (oldSection != null) {
            explorerEntries.getElements(oldSection).add(oldIndex, entry);
        }
        fireModified(entry);
    }

    /**
     * Redo move view.
     * 
     * @param entry
     *            the entry
     * @param oldIndex
     *            the old index
     * @param newIndex
     *            the new index
     * @param newSection
     *            the new section
     * @param oldSection
     *            the old section
     */
    public void redoMoveExplorerEntry(final IViewDescription entry, final int oldIndex, final int newIndex, final String oldSection,
            final String newSection) {
        if (oldSection != null) {
            explorerEntries.getElements(oldSection).remove(oldIndex);
        }
        explorerEntries.getElements(newSection).add(newIndex, entry);
        fireModified(entry);
    }

    /**
     * Returns the containing list of the element <code>ref</code>.
     * 
     * @param ref
     * @return the containing list
     */
    public List<IViewDescription> getContainingSectionList(final IViewDescription ref) {
        return explorerEntries.getContainingList(ref);
    }

    public void fireModified(final Object data) {
        Notifier.notify(MODIFIED, data);
    }

    /** The view created for a new repository. */
    protected TableDescription newDesc;

    /**
     * Hook listeners.
     */
    private void hookListeners() {

        Notifier.addListener(new Listener(this, env.NEW_REPOSITORY, 6) {

            public void handleEvent(final Notifier.Notification event) {
                String section = newSection();
                activateUndoManager();
                MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
                // Requires at least one user type in the meta model.
                TypeDefinition td = mmm.getUserTypes()[0]; // first in list
                // create a first table description for the first user type
                TableDescription desc = newTableDescription(section, false);
                desc.name = I18NMessages.getMessage(I18NKeys.firstView);
                desc.state = TableDescription.LOADED;
                desc.rootLine.isEditEnabled = true;
                desc.rootLine.path = td.getName();

                ColumnContainer cc = new ColumnContainer();
                cc.typeName = td.getName();
                int i = 1;

                for (PropertyDefinition pd : td.getPropDefs()) {

                    HeadlineDescription hld = new HeadlineDescription();
                    // Headlines are numbered from 1 in property order. Three properties yield the
                    // headline name followed by 1, 2 and 3.
                    hld.title = getNewDescHeadlineName() + i++;
                    desc.headlines.add(hld);

                    ColumnDescription cd = new ColumnDescription();
                    cd.path = pd.getName();
                    cd.isEditEnabled = true;
                    cc.columns.add(cd);
                }
                desc.columns.add(cc);
                // Kept so that `commitDirtyElements` adds this view to the dirties and undo or
                // redo of its creation can be tracked.
                newDesc = desc;
            }
        });
    }

    /**
     * Gets the new desc headline name.
     * <p>
     * Gets the new Headline's name.<br>
     * <br>
     * 
     * @return the new desc headline name
     */
    public static String getNewDescHeadlineName() {
        return I18NMessages.getMessage(I18NKeys.newHeadline);
    }

    /**
     * Activate undo manager.
     */
    public void activateUndoManager() {
        UndoService.getDefault().registerUndoManager(undoMgr);
    }

    /**
     * Find changes.
     * <p>
     * 
     * @return all IChangeItems related to this manager
     */
    public List<IChangeItem> findChanges() {
        List<IChangeItem> list = undoMgr.collectOverallChanges();
        Set<IViewDescription> allViews = explorerEntries.getAllElements();
        if (dirties != null) { // remove views from dirties that are no
            // longer part of the explorer
            Iterator<IViewDescription> it = dirties.iterator();
            while (it.hasNext()) {
                IViewDescription desc = it.next();
                // Views that have left the explorer are dropped from the dirties as a side effect.
                // The returned list comes from the undo manager alone.
                if (!allViews.contains(desc)) {
                    it.remove();
                }
            }
        }
        return list;
    }

    /**
     * Creates a section at the specified index when applying a change record.
     * 
     * @param name
     * @param index
     */
    public void newSectionFromCR(final String name, final int index) {
        // The methods applying change records record no undo transactions. They fire UPDATED
        // rather than MODIFIED.
        explorerEntries.getList(name);
        explorerEntries.moveKey(name, index);
        Notifier.notify(UPDATED, name);
    }

    /**
     * Deletes a section when applying a change record, moving its views to the default section.
     * 
     * @param name
     */
    public void deleteSectionFromCR(final String name) {
        List<IViewDescription> oldList = explorerEntries.getElements(name);
        List<IViewDescription> toMove = new ArrayList<IViewDescription>();
        toMove.addAll(oldList);
        List<IViewDescription> newList = explorerEntries.getList(I18NMessages.getMessage(I18NKeys.defltSectionName));
        // The views are appended at the end of the default section, which `getList` creates if
        // missing. `deleteSection` instead places them at its start.
        for (IViewDescription desc : toMove) {
            oldList.remove(desc);
            newList.add(desc);
        }
        explorerEntries.remove(name);
        Notifier.notify(UPDATED);
    }

    /**
     * Moves a section when applying a change record.
     * <p>
     * This method requires the section to be part of the explorer.
     * 
     * @param section
     * @param index
     */
    public void moveSectionFromCR(final String section, final int index) {
        explorerEntries.moveKey(section, index);
        Notifier.notify(UPDATED, section);
    }

    /**
     * Renames a section when applying a change record.
     * <p>
     * This method may create a new list if the to be renamed one is not part of the explorer, yet.
     * 
     * @param oldName
     *            of non-null and not empty section name
     * @param newName
     *            of non-null and not empty section name
     */
    public void renameSectionFromCR(final String oldName, final String newName) {
        doRenameSection(oldName, newName);
        Notifier.notify(UPDATED, newName);
    }

    /**
     * Creates and adds an empty table description when applying a change record.
     * <p>
     * The index is clamped to the bounds of the section list.
     * 
     * @param id
     * @param section
     * @param index
     * @param name
     */
    public TableDescription newTableDescriptionFromCR(final int id, final String section, int index, final String name) {
        TableDescription desc = new TableDescription();
        desc.id = id;
        desc.name = name;
        desc.state = TableDescription.LOADED;
        List<IViewDescription> list = explorerEntries.getList(section);
        // Clamps to the list bounds. With 3 entries, index 7 becomes 3 and index -2 becomes 0.
        if (index > list.size()) {
            index = list.size(); // add at end ...
        }
        if (index < 0) {
            index = 0; // add at beginning ...
        }
        list.add(index, desc);
        Notifier.notify(UPDATED, desc);
        return desc;
    }

    /**
     * Deletes a description when applying a change record.
     * <p>
     * The containing section is removed if it becomes empty.
     * 
     * @param desc
     */
    public void deleteTableDescriptionFromCR(final IViewDescription desc) {
        String section = getSection(desc);
        List<IViewDescription> list = explorerEntries.getElements(section);
        list.remove(desc);
        // Unlike `deleteViewDescriptions`, an emptied section is removed at once here.
        if (list.isEmpty()) {
            explorerEntries.remove(section);
        }
        Notifier.notify(UPDATED, desc);
    }

    /**
     * Moves a description when applying a change record.
     * <p>
     * The target section is created if it does not exist, yet.
     * 
     * @param desc
     * @param section
     * @param index
     */
    public void moveDescFromCR(final IViewDescription desc, final String section, final int index) {
        String oldSection = getSection(desc);
        // The view leaves its old list first, so `index` refers to the target list without it.
        explorerEntries.getElements(oldSection).remove(desc);
        if (!explorerEntries.containsKey(section)) {
            addSection(section);
        }
        List<IViewDescription> list = explorerEntries.getElements(section);
        // Same clamping as in `newTableDescriptionFromCR`: the index is kept between 0 and the
        // list size.
        list.add(Math.max(0, Math.min(index, list.size())), desc);
        Notifier.notify(UPDATED, desc);
    }

    /**
     * Renames a description when applying a change record.
     * 
     * @param desc
     *            an existing view description
     * @param newName
     *            the new name
     * @return the old name
     */
    public String renameTableDescriptionFromCR(final IViewDescription desc, final String newName) {
        String oldName = desc.getName();
        desc.setName(newName);
        Notifier.notify(UPDATED, desc);
        return oldName;
    }

    /**
     * Exchange description.
     * <p>
     * Replaces the old description by the new one at the same position.
     * 
     * @param newDesc
     * @param oldDesc
     */
    public void exchangeDescription(final IViewDescription newDesc, final IViewDescription oldDesc) {
        List<IViewDescription> list = explorerEntries.getContainingList(oldDesc);
        // The new description takes exactly the old one's index. `oldDesc` must be contained in
        // some section.
        int index = list.indexOf(oldDesc);
        list.set(index, newDesc);
        Notifier.notify(EXCHANGED, newDesc);
        Notifier.notify(UPDATED, newDesc);
    }

    /**
     * Checks if the section or view concerned by the specified history record is public.
     * 
     * @param record
     * @return true, if public
     */
    public boolean isPublic(final ViewHistoryDataRecord record) {
        // Section records are judged by the section's visible views, view records by their view.
        // Any other key is never public. If no view has the record's id, null is passed on as is.
        switch (record.key) {
            case sectionCreated:
                return isSectionPublic(record.newName);
            case viewCreated:
            case viewRenamed:
            case viewMoved:
                return Notifier.notify(CHECK_ALL_PERSONAL_VIEW, getViewDescription(record.viewId)).doit;
            case lineRuleChanged:
            case columnRuleChanged:
            case variablesChanged:
            case layoutChanged:
                return Notifier.notify(CHECK_ALL_PERSONAL_VIEW, getViewDescription(record.viewId)).doit;
            default:
                return false;
        }
    }

    /**
     * Checks if the specified section is public.
     * <p>
     * It checks if any of the contained visible views is public.
     * 
     * @param name
     * @return true, if public
     */
    public boolean isSectionPublic(final String name) {
        // Only visible views are checked. A section without visible views is never public.
        List<IViewDescription> views = getVisibleViews(name);
        if (views != null) {
            for (IViewDescription view : views) {
                if (Notifier.notify(CHECK_ALL_PERSONAL_VIEW, view).doit) {
                    return true;
                }
            }
        }
        return false;
    }

}
