// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.metamodel.entities;

/**
 * A property of a user type.
 */
public class PropertyDefinition {

	private final String name;

	private final TypeDefinition type;

	/**
	 * The default format pattern of the property, or "".
	 */
	public String defltFormat = "";

	public PropertyDefinition(final String name, final TypeDefinition type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public TypeDefinition getType() {
		return type;
	}
}
