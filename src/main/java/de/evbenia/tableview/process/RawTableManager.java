/*
 * Builds and caches one raw table layout per type: a fixed element-id column followed by one
 * editable column for each property of the type. getRawTableDescription checks the cache, and on a
 * miss createRawTableDescription builds the layout and stores it, so later calls return the same
 * instance until resetTableDescriptions clears the map.
 */
package de.evbenia.tableview.process;

import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.tableview.entities.ColumnContainer;
import de.evbenia.tableview.entities.ColumnDescription;
import de.evbenia.tableview.entities.HeadlineDescription;
import de.evbenia.tableview.entities.TableDescription;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages views opened for raw table display of elements
 */
public class RawTableManager {

	/**
	 * Lazy loaded cache
	 */
	private Map<TypeDefinition, TableDescription> openedTables = new HashMap<>();

	/**
	 * @return all opened raw tables
	 */
	public Collection<TableDescription> getAllOpenedTables() {
		// The values view is backed by the map, so later additions or a reset show through it.
		return openedTables.values();
	}

	/**
	 * Reset cache
	 */
	public void resetTableDescriptions() {
		openedTables.clear();
	}

	/**
	 * @param td Type for which the info will be granted
	 * @return raw table view description
	 */
	public TableDescription getRawTableDescription(TypeDefinition td) {
		TableDescription tableDesc = openedTables.get(td);
		if (tableDesc == null) {
			// The builder also puts the result into the cache, so no put is needed here.
			tableDesc = createRawTableDescription(td);
		}
		return tableDesc;
	}

	/**
	 * Assembles a new raw table description
	 */
	private TableDescription createRawTableDescription(TypeDefinition td) {
		TableDescription tableDesc = new TableDescription();
		// The chained assignment gives the table name and the root line path the same type name.
		tableDesc.name = tableDesc.rootLine.path = td.getName();
		tableDesc.rootLine.isEditEnabled = true;
		ColumnContainer cc = new ColumnContainer();
		cc.typeName = td.getName();
		HeadlineDescription pkHeadLine = new HeadlineDescription();
		pkHeadLine.title = "Element-Id";
		pkHeadLine.fix = true;
		tableDesc.headlines.add(pkHeadLine);
		ColumnDescription cdPk = new ColumnDescription();
		cdPk.path = "pk()";
		// Headlines and columns are appended in pairs, so headline i labels column i, starting
		// with this id pair.
		cc.columns.add(cdPk);
		Set<TypeDefinition> relTypes = new HashSet<TypeDefinition>();
		for (PropertyDefinition pd : td.getPropDefs()) {
			HeadlineDescription hld = new HeadlineDescription();
			hld.title = pd.getName();
			tableDesc.headlines.add(hld);
			ColumnDescription cd = new ColumnDescription();
			cd.path = pd.getName();
			cd.isEditEnabled = true;
			cc.columns.add(cd);
			// Collecting into a set records each related type once, however many properties point
			// to it.
			if(!pd.getType().isBaseType()) {
				relTypes.add(pd.getType());
			}
		}
		tableDesc.columns.add(cc);
		StringBuilder sb = new StringBuilder();
		for(TypeDefinition rTd : relTypes) {
			if(sb.length() != 0) {
				sb.append(",");
			}
			// For related types with ids 4 and 9 this yields "4,1,9,1", in HashSet iteration
			// order.
			sb.append(rTd.id + ",1");
		}
		// With no related types, relEdit keeps its default value.
		if(sb.length() > 0) {
			tableDesc.rootLine.relEdit = sb.toString();
		}
		openedTables.put(td, tableDesc);
		return tableDesc;
	}
}
