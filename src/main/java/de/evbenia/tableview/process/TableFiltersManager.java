/*
 * Keeps the in-memory list of named filter groups and stores it through ViewFilterMemento in the
 * filter resource supplied by the environment's policy. initialize must supply the environment
 * first; start then waits for the all-data-loaded notification before reading the file.
 * moveFilters and deleteFilter write the whole list back only when they change it, while
 * saveFilter always writes.
 */
package de.evbenia.tableview.process;

import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.filters.entities.NamedFilterGroup;
import de.evbenia.model.filters.entities.TypeFilter;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.persistence.entities.Resource;
import de.evbenia.persistence.repository.IDataLoader;
import de.evbenia.tableview.persistence.ViewFilterMemento;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableFiltersManager implements IApplicationComponent {
  
  private Environment env;
  private ViewFilterMemento memento = new ViewFilterMemento(this);
  
  public List<NamedFilterGroup> filters = new ArrayList<>();

  @Override
  public String getId() { return "TableFiltersManager"; }

  @Override
  public double getPriorityLevel() { return 6.2; }

  @Override
  public void initialize(Environment env) { this.env = env; }

  @Override
  public void start() {
    // The listener is registered with this manager as its owner, the same object dispose passes to
    // removeListener.
    Notifier.addListener(new Listener(this, IDataLoader.ALL_DATA_LOADED, 2) {
      public void handleEvent(Notifier.Notification event) {
        Resource file = env.policy.getFilterResource();
        try {
          // A missing filter file is silently ignored, leaving filters as it is; other I/O errors
          // are logged.
          memento.loadAndInstantiate(file.getInputStream());
        } catch (FileNotFoundException fne) {
        } catch (IOException ex) {
          Logger.logInternalError(this, "Cannot load filter file.", ex);
        }
      }
    });
  }

  @Override
  public void dispose() {
    Notifier.removeListener(this);
  }

  /**
   * Returns, in list order, each filter that has a type filter matching the name of any given
   * type; the labeled break stops at the first match, so a filter is added at most once.
   */
  public List<NamedFilterGroup> getFilters(List<TypeDefinition> tds) {
    List<NamedFilterGroup> result = new ArrayList<>();
    for (NamedFilterGroup filter : filters) {
      types:
      for (TypeDefinition td : tds) {
        for (TypeFilter tFilter : filter.typeFilters) {
          if (tFilter.type.equals(td.getName())) {
            result.add(filter);
            break types;
          }
        }
      }
    }
    return result;
  }
  
  public void moveFilters(List<NamedFilterGroup> toMove, NamedFilterGroup target, boolean after) {
    Object[] oldSequence = filters.toArray();
    // Example: filters A,B,C,D, moving A,B after D: pos starts at 4 and drops to 2 as A and B are
    // removed from in front of it, and reinsertion gives C,D,A,B.
    int pos = filters.indexOf(target) + (after ? 1 : 0);
    for (NamedFilterGroup filter : toMove) {
      int index = filters.indexOf(filter);
      if (index >= 0 && index < pos) pos--; // the filters before the target leave their place
      filters.remove(filter);
    }
    for (NamedFilterGroup filter : toMove) filters.add(pos++, filter);
    // Saves only when the order actually changed.
    if (! Arrays.equals(oldSequence, filters.toArray())) saveFilterResource();
  }
  
  public void saveFilter(NamedFilterGroup filter) {
    // A filter already in the list is saved again too, so edits made to it are persisted.
    if (! filters.contains(filter)) filters.add(filter);
    saveFilterResource();
  }
  
  public void deleteFilter(NamedFilterGroup filter) {
    if (filters.remove(filter)) saveFilterResource(); 
  }
  
  /**
   * I/O failures are logged, not thrown, so the list in memory can then differ from the file.
   */
  private void saveFilterResource() {
    Resource file = env.policy.getFilterResource();
    try {
      memento.saveState(this, file.getOutputStream());
    } catch (IOException ex) {
      Logger.logInternalError(this, "Cannot save filter file.", ex);
    }
  }
  
}
