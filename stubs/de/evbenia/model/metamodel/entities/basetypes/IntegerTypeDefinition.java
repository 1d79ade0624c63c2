// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.metamodel.entities.basetypes;

import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * The base type Integer.
 */
public class IntegerTypeDefinition extends TypeDefinition {

	public IntegerTypeDefinition() {
		super("Integer", true);
	}
}
