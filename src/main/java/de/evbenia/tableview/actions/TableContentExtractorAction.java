/*
 * Handles the external "showTable" request by passing the first parameter, a view id, to a new
 * TableContentExtractor and returning its table content.
 */
package de.evbenia.tableview.actions;

import de.evbenia.core.actions.Action;
import de.evbenia.core.actions.ExternalRequestAction;
import de.evbenia.core.actions.IActionHandler;
import de.evbenia.tableview.process.TableContentExtractor;

public class TableContentExtractorAction implements IActionHandler {

	private ExternalRequestAction action;
	
	@Override
	public Action getAction() {
		// The action is built on first request and reused for every later call.
		if (action == null)
			action = new ExternalRequestAction("showTable");
		return action;
	}

	@Override
	public String getActionDescription() {
		return "show table";
	}

	@Override
	public Object run(final Object... params) throws Exception {
		String viewId = (String) params[0];
		return new TableContentExtractor().getTableContent(viewId);
	}

}
