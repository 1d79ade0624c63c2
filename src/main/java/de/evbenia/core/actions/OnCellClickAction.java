package de.evbenia.core.actions;

/**
 * An action carried out on a click on a table cell.
 */
public class OnCellClickAction extends Action {

	public OnCellClickAction(final String id) {
		super(id);
	}
}
