// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.filters.entities;

/**
 * A condition of a type filter, on the column of a headline.
 */
public class FilterCondition {

	public int hlId;

	public int grouping;

	public String relation = "";

	public String value = "";

	public String path = "";
}
