// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.filters.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter conditions for the elements of one type.
 */
public class TypeFilter {

	public String type = "";

	public String path = "";

	public int cascadeType;

	public final List<FilterCondition> conditions = new ArrayList<>();
}
