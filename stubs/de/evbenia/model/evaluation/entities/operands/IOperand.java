// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.entities.operands;

import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * A parsed navigation rule.
 */
public interface IOperand {

	/**
	 * @return the type of the rule's results, or null for a rule that yields nothing
	 */
	TypeDefinition getResultingType();

	/**
	 * @return the property the rule reads, or null
	 */
	PropertyDefinition getResultingPropDef();

	boolean isDateType();

	boolean isNumericType();
}
