package de.evbenia.tableview.entities;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.utils.FileUtil;
import de.evbenia.model.evaluation.entities.variables.VariableDefinition;
import de.evbenia.tableview.I18NKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a container class, which holds all the elements for describing a table.
 * 
 * 
 */
public class TableDescription implements IViewDescription {
	/**
	 * Flag specifing, that the configuration items have not been loaded.
	 */
	public static final int UNLOADED = 0;
	/**
	 * Flag specifing, that the configuration items are in the process of loading.
	 */
	public static final int LOADING = 1;
	/**
	 * Flag specifing, that the configuration items have been loaded, but the dependencies are not yet initialized.
	 */
	public static final int LOADED = 2;
	/**
	 * Flag specifing, that the table is rendered completely as a raw table.
	 */
	public static final int RAWTABLE = 3;

	/**
	 * Name of the table.
	 */
	public String name = "";
	/**
	 * Unique id of the description.
	 */
	public int id;
	/**
	 * Version of the description file format.
	 */
	public int version = 6;
	/**
	 * Describes the meaning of the view.
	 */
	public String description = "";
	/**
	 * Describes the responsibility for the character of the data in the view. Not specified values are allowed.
	 */
	public String responsibility = "";
	/**
	 * Definition of the rules for the root line of the table.
	 */
	public LineDescription rootLine = new LineDescription();
	/**
	 * A list of child lines in the description.
	 */
	public final List<LineDescription> childLines = new ArrayList<>();
	/**
	 * A list of headline elements in the description.
	 */
	public final List<HeadlineDescription> headlines = new ArrayList<>();
	/**
	 * A list of column descriptions in the table description.
	 */
	public final List<ColumnContainer> columns = new ArrayList<>();
	/**
	 * A list of local variables, which are defined for this view and therefore should be rendered additional to table lines.
	 */
	public final List<VariableDefinition> variables = new ArrayList<>();
	/**
	 * Defines the state of the table description. Default is UNLOADED.
	 */
	public int state;

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public void setID(final int id) {
		this.id = id;
	}

	@Override
	public String getFileName() {
		return getFileName(this.id);
	}

	/**
	 * The file name depends only on the id, so renaming a view does not change where it is stored.
	 */
	public static String getFileName(final int id) {
		return FileUtil.appendExtension(id + "", "view");
	}

	@Override
	public List<VariableDefinition> getVariables() {
		return this.variables;
	}

	/**
	 * The flags are returned in the order line rules, column rules, variables. The result is null
	 * when newView is not a TableDescription.
	 */
	@Override
	public boolean[] compareDescription(final IViewDescription newView) {
		if (newView instanceof TableDescription) {
			TableDescription newTable = (TableDescription) newView;
			// Check line rules
			boolean hasNumberChanged = !this.rootLine.path.equals(newTable.rootLine.path);
			if (!hasNumberChanged)
				hasNumberChanged = this.childLines.size() != newTable.childLines.size();
			if (!hasNumberChanged) {
				for (int i = 0; i < this.childLines.size(); i++) {
					LineDescription lineDesc = this.childLines.get(i);
					LineDescription lineDescNew = newTable.childLines.get(i);
					if (!lineDesc.path.equals(lineDescNew.path)) {
						hasNumberChanged = true;
						break;
					}
				}
			}
			// check column rules
			boolean hasColumnNumberChanged = false;
			if (!hasColumnNumberChanged)
				hasColumnNumberChanged = this.columns.size() != newTable.columns.size();
			// Column rules compare container count, then column count and column paths per
			// container. Type names and subviews are not compared.
			if (!hasColumnNumberChanged) {
				for (int i = 0; i < this.columns.size(); i++) {
					List<ColumnDescription> columns = this.columns.get(i).columns;
					List<ColumnDescription> newColumns = newTable.columns.get(i).columns;
					if (columns.size() != newColumns.size()) {
						hasColumnNumberChanged = true;
						break;
					}
					for (int j = 0; j < columns.size(); j++) {
						ColumnDescription columnDesc = columns.get(j);
						ColumnDescription columnDescNew = newColumns.get(j);
						if (!columnDesc.path.equals(columnDescNew.path)) {
							hasColumnNumberChanged = true;
							// Setting both indexes to their sizes ends the inner and outer loop
							// after the first differing path.
							j = newColumns.size();
							i = this.columns.size();
						}
					}
				}
			}

			// Check local variables
			boolean hasVariableNumberChanged = false;
			if (!hasVariableNumberChanged)
				hasVariableNumberChanged = this.variables.size() != newTable.variables.size();
			// Variables are matched by index and must agree in both path and name.
			if (!hasVariableNumberChanged) {
				for (int i = 0; i < this.variables.size(); i++) {
					VariableDefinition varDesc = this.variables.get(i);
					VariableDefinition varDescNew = newTable.variables.get(i);
					if (!varDesc.path.equals(varDescNew.path) || !varDesc.name.equals(varDescNew.name)) {
						hasVariableNumberChanged = true;
						break;
					}
				}
			}

			return new boolean[] { hasNumberChanged, hasColumnNumberChanged, hasVariableNumberChanged };
		}
		return null;
	}


	/**
	 * Views are ordered only by name, so two views with equal names compare as equal whatever
	 * their ids.
	 */
	@Override
	public int compareTo(final IViewDescription o) {
		return this.name.compareTo(o.getName());
	}

	/**
	 * Returns the localized view label with the name filled in, not the raw name.
	 */
	@Override
	public String toString() {
		return I18NMessages.getMessage(I18NKeys.viewName, this.name);
	}
}
