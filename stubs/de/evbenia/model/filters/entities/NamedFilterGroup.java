// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.filters.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A named filter, made of a filter for each type.
 */
public class NamedFilterGroup {

	public String name = "";

	public final List<TypeFilter> typeFilters = new ArrayList<>();
}
