/*
 * Turns the undo history of table-description edits into a net list of change items to persist.
 * collectOverallChanges flattens each transaction in undoList, adding a delete transaction's
 * sub-operations right after it. It then sorts each event by its key into create lists, delete
 * lists or direct items, cancelling a create that is later deleted and folding renames into
 * pending creates. Events it cannot map go to COLLECT_CHANGES listeners. The lists are then merged
 * in a fixed order and checked against the descriptions the manager holds now.
 */
package de.evbenia.tableview.process;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.IChangeOperation;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.persistence.changeRecords.IChangeItem;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.persistence.TableDescriptionChangeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableDescriptionsUndoManager extends UndoManager {
  
  /**
   * Raised with the list of unmapped transactions; if a listener sets the notification data to a
   * list, its IChangeItem elements are added to the result.
   */
  public final static EventType COLLECT_CHANGES = new EventType();
  
  private final TableDescriptionsManager mgr;
  
  public TableDescriptionsUndoManager(TableDescriptionsManager mgr) { this.mgr = mgr; }

  /**
   * Result order: section creates, description creates, items from COLLECT_CHANGES listeners,
   * moves and renames in history order, then section deletes and description deletes, each delete
   * list reversed.
   */
  public List<IChangeItem> collectOverallChanges() {
    List<IChangeItem> container = new ArrayList<IChangeItem>();

    List<TableDescriptionChangeItem> sectionCreates = new ArrayList<>();
    List<TableDescriptionChangeItem> sectionDeletes = new ArrayList<>();
    List<TableDescriptionChangeItem> descCreates = new ArrayList<>();
    List<TableDescriptionChangeItem> descDeletes = new ArrayList<>();
    List<AbstractTransaction> unhandled = new ArrayList<>();
    
    List<TableDescriptionChangeEvent> events = new ArrayList<>();
    // Every transaction in undoList must be a TableDescriptionChangeEvent or the cast fails.
    for (AbstractTransaction tr : undoList) collectDeleteEvents(events, (TableDescriptionChangeEvent) tr);
    for (TableDescriptionChangeEvent event : events) {
      if (event.key == null) {
        unhandled.add(event);
        continue;
      }

      switch (event.key) {
      case newSection:
        collectNewSection(sectionCreates, event);
        break;
        
      case deleteSection:{
        // A section created and deleted within the same history leaves no trace: the pending
        // create is dropped instead of recording a delete.
        int pos = getIndexOf(sectionCreates, event.section);
        if (pos >= 0) sectionCreates.remove(pos);
        else {
          TableDescriptionChangeItem ti =
              new TableDescriptionChangeItem(TableDescriptionChangeItem.SECTION_DELETE, event.section, -1);
          ti.wasPublic = event.wasPublic;
          sectionDeletes.add(ti);
        }}
        break;
        
      case moveSection:
        // Moves of sections that are empty now are not recorded.
        if (! mgr.isSectionEmpty(event.section))
          container.add(new TableDescriptionChangeItem(TableDescriptionChangeItem.SECTION_MOVE, event.section, event.newIndex));
        break;
        
      case renameSection:{
        int pos = getIndexOf(sectionCreates, event.oldName);
        // Renaming a section still pending creation only updates that create item, so just the
        // final name is saved; otherwise the rename is recorded under the new name unless that
        // section is empty now.
        if (pos >= 0) sectionCreates.get(pos).section = event.newName;
        else {
          if (! mgr.isSectionEmpty(event.newName)) {
            TableDescriptionChangeItem ti = new TableDescriptionChangeItem(TableDescriptionChangeItem.SECTION_RENAME,
                event.newName, event.oldName);
            ti.wasPublic = mgr.isSectionPublic(ti.section);
            container.add(ti);
          }
        }}
        break;
        
      case renameSection2:
        collectNewSection(sectionCreates, event);
        // For this key the operation at index 1 supplies the description moves, so the event needs
        // at least two operations.
        collectMoveDescription(container, (TableDescriptionChangeEvent) event.operations.get(1));
        break;
        
      case newDescriptionCover:
      case copyDescription:
      case importDescription:{
        TableDescriptionChangeEvent createEvent = (TableDescriptionChangeEvent) event.operations.get(0);
        // The section and index come from the manager's current explorer lists, not from the
        // event, so the create reflects where the description sits now.
        String section = (String) mgr.explorerEntries.getContainingListKey(createEvent.desc);
        List<IViewDescription> list = mgr.explorerEntries.getList(section);
        int index = list.indexOf(createEvent.desc);
        TableDescriptionChangeItem ci = new TableDescriptionChangeItem(TableDescriptionChangeItem.DESC_CREATE,
            createEvent.desc, section, index);
        descCreates.add(ci);
        }
        break;
        
      case deleteDescription:{
        int pos = getIndexOf(descCreates, event.desc.getID());
        // As with sections, a description created and then deleted within the history cancels out,
        // matched by its ID.
        if (pos >= 0) descCreates.remove(pos);
        else {
          TableDescriptionChangeItem ti = new TableDescriptionChangeItem(
              TableDescriptionChangeItem.DESC_DELETE, event.desc, event.section, -1);
          ti.wasPublic = event.wasPublic;
          descDeletes.add(ti);
        }}
        break;

      case moveDescriptionCover:
        collectMoveDescription(container, event);
        break;
        
      case renameDescription:{
        // A rename of a description still pending creation needs no item of its own, since the
        // create item refers to the description itself.
        int pos = getIndexOf(descCreates, event.desc.getID());
        if (pos < 0) container.add(new TableDescriptionChangeItem(TableDescriptionChangeItem.DESC_RENAME,
            event.desc, event.oldName));
        }
        break;
        
      default:
        unhandled.add(event);
      }
    }
    
    if (! unhandled.isEmpty()) {
      // Listener items go to the front in their given order; the creates are prepended afterwards
      // and so end up ahead of them.
      Object list = Notifier.notify(COLLECT_CHANGES, unhandled).data;
      int pos = 0;
      if (list instanceof List<?>) for (Object o : (List<?>) list)
        if (o instanceof IChangeItem) container.add(pos++, (IChangeItem) o);
    }
    
    // Walking backwards while inserting at index 0 keeps the creates in their original order.
    for (int i = descCreates.size()-1; i >= 0; i--) container.add(0, descCreates.get(i));
    for (int i = sectionCreates.size()-1; i >= 0; i--) {
      TableDescriptionChangeItem ci = sectionCreates.get(i);
      // Created sections that are empty by now are left out.
      if (! mgr.isSectionEmpty(ci.section)) container.add(0, ci);
    }
    // Appending from the end reverses the deletes: deletes recorded as X, Y are saved as Y, X.
    for (int i = sectionDeletes.size()-1; i >= 0; i--) container.add(sectionDeletes.get(i));
    for (int i = descDeletes.size()-1; i >= 0; i--) container.add(descDeletes.get(i));

    // last: drop description moves and renames whose description no longer exists
    Iterator<IChangeItem> it = container.iterator();
    while (it.hasNext()) {
      IChangeItem item = it.next();
      if (item instanceof TableDescriptionChangeItem) {
        TableDescriptionChangeItem entry = (TableDescriptionChangeItem) item;
        if (entry.getChangeType() == TableDescriptionChangeItem.DESC_MOVE ||
            entry.getChangeType() == TableDescriptionChangeItem.DESC_RENAME) {
          Map<Integer, IViewDescription> map = mgr.getAllDescriptions();
          if (! map.containsKey(entry.getId()))
            it.remove();
        }
      }
    }
    
    return container;
  }
    
  private void collectNewSection(List<TableDescriptionChangeItem> sectionCreates, TableDescriptionChangeEvent event) {
    // The first sub-operation's newIndex gives the section's position; with no sub-operations
    // Integer.MAX_VALUE is used.
    int index = ! event.operations.isEmpty() ? ((TableDescriptionChangeEvent) event.operations.get(0)).newIndex : Integer.MAX_VALUE;
    TableDescriptionChangeItem ci = new TableDescriptionChangeItem(TableDescriptionChangeItem.SECTION_CREATE, event.section, index);
    sectionCreates.add(ci);
  }
  
  /**
   * Adds one DESC_MOVE item per sub-operation, carrying its newName, newIndex and oldName.
   */
  private void collectMoveDescription(List<IChangeItem> container, TableDescriptionChangeEvent event) {
    for (IChangeOperation op : event.operations) {
      TableDescriptionChangeEvent moveEvent = (TableDescriptionChangeEvent) op;
      TableDescriptionChangeItem item = new TableDescriptionChangeItem(TableDescriptionChangeItem.DESC_MOVE, moveEvent.desc, 
          moveEvent.newName, moveEvent.newIndex);
      item.oldName = moveEvent.oldName;
      container.add(item);
    }
  }
  
  /**
   * Appends the event, and for a delete transaction its sub-operations right after it; returns the
   * same list.
   */
  private List<TableDescriptionChangeEvent> collectDeleteEvents(List<TableDescriptionChangeEvent> container,
      TableDescriptionChangeEvent event) {
    container.add(event);
    if (event.isDeleteTransaction()) {
      for (IChangeOperation op : event.operations)
        container.add((TableDescriptionChangeEvent) op);
      return container;
    } else return container;
  }
  
  /**
   * Position of the first item whose section equals the given name, or -1 if none does.
   */
  private int getIndexOf(List<TableDescriptionChangeItem> items, String section) {
    int pos = -1;
    for (TableDescriptionChangeItem ci : items) {
      pos++;
      if (ci.section.equals(section)) return pos;
    }
    return -1;
  }

  /**
   * Same lookup, keyed on the item's ID.
   */
  private int getIndexOf(List<TableDescriptionChangeItem> items, int id) {
    int pos = -1;
    for (TableDescriptionChangeItem ci : items) {
      pos++;
      if (ci.getId() == id) return pos;
    }
    return -1;
  }
}
