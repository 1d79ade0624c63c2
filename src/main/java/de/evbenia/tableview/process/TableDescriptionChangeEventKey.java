/*
 * Lists the kinds of view explorer change, and each constant carries its own message resource key
 * so it can act as an II18nMsg.
 */
package de.evbenia.tableview.process;

import de.evbenia.core.logging.II18nMsg;

/**
 * Types for View Table changes
 */
public enum TableDescriptionChangeEventKey implements II18nMsg {

	newSection("ViewExplorerChangeEvent.newSection.Text"), //$NON-NLS-1$
	deleteSection("ViewExplorerChangeEvent.deleteSection.Text"), //$NON-NLS-1$
	moveSection("ViewExplorerChangeEvent.moveSection.Text"), //$NON-NLS-1$
	renameSection("ViewExplorerChangeEvent.renameSection.Text"), //$NON-NLS-1$
	renameSection2("ViewExplorerChangeEvent.renameSection2.Text"), //$NON-NLS-1$
	newDescriptionCover("ViewExplorerChangeEvent.newDescriptionCover.Text"), //$NON-NLS-1$
	newDescription("ViewExplorerChangeEvent.newDescription.Text"), //$NON-NLS-1$
	copyDescription("ViewExplorerChangeEvent.copyDescription.Text"), //$NON-NLS-1$
	deleteDescription("ViewExplorerChangeEvent.deleteDescription.Text"), //$NON-NLS-1$
	/**
	 * The change event's getMsg uses this key in place of deleteDescription when that transaction
	 * already holds operations.
	 */
	deleteMultiple("ViewExplorerChangeEvent.deleteMultiple.Text"), //$NON-NLS-1$
	moveDescriptionCover("ViewExplorerChangeEvent.moveDescriptionCover.Text"), //$NON-NLS-1$
	moveDescription("ViewExplorerChangeEvent.moveDescription.Text"), //$NON-NLS-1$
	renameDescription("ViewExplorerChangeEvent.renameDescription.Text"), //$NON-NLS-1$
	importDescription("ViewExplorerChangeEvent.importDescription.Text"), //$NON-NLS-1$
	;

	/**
	 * Message key
	 */
	public final String name;

	/**
	 * Constructor
	 */
	private TableDescriptionChangeEventKey (String name) {
		// This field holds the resource key, which differs from the constant identifier that
		// Enum.name() returns.
		this.name = name;
	}

	/**
	 * @return the message key
	 */
	public String getKey() {
		return name;
	}
}
