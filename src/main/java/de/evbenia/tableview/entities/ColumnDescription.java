package de.evbenia.tableview.entities;

import de.evbenia.core.actions.OnCellClickAction;

/**
 * A simple bean for describing a column of the view.
 * 
 * 
 */
public class ColumnDescription {

	/**
	 * "center" identifier.
	 */
	public static final String VALUE_CENTER = "center";
	/**
	 * "right" identifier.
	 */
	public static final String VALUE_RIGHT = "right";
	/**
	 * "bottom" identifier.
	 */
	public static final String VALUE_BOTTOM = "bottom";
	/**
	 * "multiline" keyword.
	 */
	public static final String MULTILINE = "multiline";

	/**
	 * The path describing the variable in the result path for this column.
	 */
	public String path = "";
	/**
	 * if the column's content is editable or not.
	 */
	public boolean isEditEnabled;
	/**
	 * The horizontal alignment.
	 */
	public int hAlignment = 1;
	/**
	 * The vertical alignment.
	 */
	public int vAlignment = 8;
	/**
	 * The format of the column. Default is "".
	 */
	public String format = "";
	/**
	 * if 0 values should be rendered for this column or not (Doubles Only).
	 */
	public boolean no0Values;
	/**
	 * The action identifier for this column, which will be executed on click.
	 */
	public String action;
	/**
	 * The action for a click on a cell of this column.
	 */
	public OnCellClickAction clickAction;
	

	/**
	 * Only the path and the edit flag are shown, e.g. a read-only column on path "a.b" gives
	 * "ColumnDescription('a.b', read only)". Alignment, format and actions are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("ColumnDescription('");
		builder.append(path);
		builder.append("'");
		builder.append(", ").append(isEditEnabled ? "editable" : "read only");
		builder.append(")");
		return builder.toString();
	}
}
