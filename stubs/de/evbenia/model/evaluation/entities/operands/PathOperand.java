// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.entities.operands;

import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * A rule naming all elements of a type, a property of an element, or an element's pk.
 */
public class PathOperand implements IOperand {

	private final TypeDefinition type;

	/**
	 * The property read, or null.
	 */
	public final PropertyDefinition prop;

	/**
	 * Whether the rule reads the element's pk.
	 */
	public final boolean pk;

	public PathOperand(final TypeDefinition type, final PropertyDefinition prop, final boolean pk) {
		this.type = type;
		this.prop = prop;
		this.pk = pk;
	}

	@Override
	public TypeDefinition getResultingType() {
		return type;
	}

	@Override
	public PropertyDefinition getResultingPropDef() {
		return prop;
	}

	@Override
	public boolean isDateType() {
		return type != null && "Date".equals(type.getName());
	}

	@Override
	public boolean isNumericType() {
		return type != null && ("Integer".equals(type.getName()) || "Double".equals(type.getName()));
	}
}
