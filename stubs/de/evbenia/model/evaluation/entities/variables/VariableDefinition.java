// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.entities.variables;

/**
 * A variable of a view: its name, type and rule.
 */
public class VariableDefinition {

	public String name = "";

	public String type = "";

	public String path = "";
}
