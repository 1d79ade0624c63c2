package de.evbenia.tableview.process;

import de.evbenia.tableview.entities.IViewDescription;

/**
 * Abstracts the tableview description manager
 *
 */
public interface IDescriptionsManager {

	/**
	 * @param desc what get's deleted
	 * @param section which section
	 * @param index original index for possible undo
	 * @return undo able change event
	 */
	TableDescriptionChangeEvent getDeleteChangeEvent(IViewDescription desc, String section, int index);
}
