package de.evbenia.tableview.entities;

import de.evbenia.model.evaluation.entities.variables.VariableDefinition;

import java.util.List;

/**
 * This interface specifies the functionality of view descriptions.
 * 
 * 
 */
public interface IViewDescription extends Comparable<IViewDescription> {

	/**
	 * @return Provides the name of the view.
	 */
	String getName();

	/**
	 * @param name - The the name of the view to overwrite the existing value.
	 */
	void setName(String name);

	/**
	 * @return The unique ID of the view.
	 */
	int getID();

	/**
	 * @param id - The ID to overwrite the id of the view.
	 */
	void setID(int id);

	/**
	 * @return The file location for storing the view persistant.
	 */
	String getFileName();

	/**
	 * @return The list of variables defined on view level.
	 */
	List<VariableDefinition> getVariables();

	/**
	 * This method compares the configuration items of the given table with the current instance to determine, if the layout changed or
	 * not.
	 * 
	 * @param newView - The table descirption, which should be compared with the currrent instance.
	 * @return Flags indicating whether the line rules, the column rules and the variables changed, or null if the views
	 *         cannot be compared.
	 */
	boolean[] compareDescription(IViewDescription newView);

}
