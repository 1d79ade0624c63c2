// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.metamodel.entities;

import de.evbenia.model.elements.entities.ModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of the model: a base type, or a user type with its properties and elements.
 */
public class TypeDefinition {

	public int id;

	private final String name;

	private final boolean baseType;

	private final List<PropertyDefinition> propDefs = new ArrayList<>();

	/**
	 * The elements of the type, in file order.
	 */
	public final List<ModelElement> elements = new ArrayList<>();

	public TypeDefinition(final String name, final boolean baseType) {
		this.name = name;
		this.baseType = baseType;
	}

	public String getName() {
		return name;
	}

	public List<PropertyDefinition> getPropDefs() {
		return propDefs;
	}

	public boolean isBaseType() {
		return baseType;
	}
}
