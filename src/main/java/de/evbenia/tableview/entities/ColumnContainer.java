package de.evbenia.tableview.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple bean for describing a column of the view.
 * 
 * 
 */
public class ColumnContainer {

	/**
	 * The type name of the column.
	 */
	public String typeName;
	
	/** 
	 * A list of columns. There are multiple enries in the list if this is the container of a subhead.
	 */
	public final List<ColumnDescription> columns = new ArrayList<>();

	/**
	 * A list of subviews, which should be rendered in this column.
	 */
	public final List<SubTableDescription> subviews = new ArrayList<>();

}
