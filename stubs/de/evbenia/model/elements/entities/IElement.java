// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.elements.entities;

/**
 * A model element or a value.
 */
public interface IElement {

	/**
	 * @return the value: the element itself, or the plain value
	 */
	Object getValue();
}
