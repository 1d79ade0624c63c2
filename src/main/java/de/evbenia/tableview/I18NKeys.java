package de.evbenia.tableview;

import de.evbenia.core.logging.II18nMsg;

/**
 * This enumeration lists the I18 values identifiers and indicates, with which text (in the current language) they should
 * be displayed.
 * 
 */
public enum I18NKeys implements II18nMsg {

	/**
	 * The name of the view.
	 */
	viewName("TableDescription.view.Text"),
	/**
	 * The general task name, when loading the tables.
	 */
	loadTask("TableDescriptionsLoader.load.Task"),
	/**
	 * The name of the subtask, when initializing the tables.
	 */
	initTask("TableDescriptionsLoader.init.Task"),
	/**
	 * Information, that the standard tables have been imported.
	 */
	importedText("TableDescriptionsLoader.imported.Text"),
	/**
	 * The tooltip for the save button.
	 */
	saveDesc("TableDescriptionSaver.desc.Tooltip"),
	/**
	 * The default name for the initial section.
	 */
	defltSectionName("TableDescriptionsManager.defltSectionName.Text"),
	/**
	 * The prefix for the default name for new sections.
	 */
	newSectionName("TableDescriptionsManager.newSectionName.Text"),
	/**
	 * The prefix for the default name for new views.
	 */
	newViewName("TableDescriptionsManager.newViewName.Text"),
	/**
	 * The prefix for the default name for copied views.
	 */
	copyOf("TableDescriptionsManager.copyOf.Text"),
	/**
	 * The default name for the first view in the first section.
	 */
	firstView("TableDescriptionsManager.firstView.Text"),
	/**
	 * The default headline of a view.
	 */
	newHeadline("TableDescriptionsManager.newHeadline.Text"),
	;

	/**
	 * The key for the I18N message.
	 */
	public final String name;

	/**
	 * The key string is stored unchanged and returned as is by getKey.
	 */
	I18NKeys(final String name)
	{
		this.name = name;
	}
	
	@Override
	public String getKey() {
		return this.name;
	}

}
