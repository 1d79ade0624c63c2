package de.evbenia.tableview.entities;

/**
 * A simple bean for describing a subtable, i.e. the table defined in the current tables column.
 * 
 * 
 */
public class SubTableDescription extends TableDescription {

	/**
	 * The path, which holds the inner table content.
	 */
	public String path = "";

}
