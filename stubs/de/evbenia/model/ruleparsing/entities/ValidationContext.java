// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.ruleparsing.entities;

/**
 * The context of rule parsing, nested in its parent.
 */
public class ValidationContext {

	public final ValidationContext parent;

	public ValidationContext(final ValidationContext parent) {
		this.parent = parent;
	}
}
