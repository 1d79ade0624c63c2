// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.elements.entities;

import de.evbenia.model.metamodel.entities.TypeDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * An element of a user type, with its values by property name.
 */
public class ModelElement implements IElement {

	public final TypeDefinition type;

	public final int pk;

	/**
	 * The values: String, Integer, Double, Date, or the referenced element.
	 */
	public final Map<String, Object> values = new HashMap<>();

	public ModelElement(final TypeDefinition type, final int pk) {
		this.type = type;
		this.pk = pk;
	}

	@Override
	public Object getValue() {
		return this;
	}

	@Override
	public String toString() {
		return String.valueOf(pk);
	}
}
