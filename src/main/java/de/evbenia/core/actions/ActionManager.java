package de.evbenia.core.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the action handlers; the newest registration of an action wins.
 */
public final class ActionManager {

	private static final ActionManager DEFAULT = new ActionManager();

	private final List<IActionHandler> handlers = new ArrayList<>();

	public static ActionManager getDefault() {
		return DEFAULT;
	}

	public synchronized void registerAction(final IActionHandler handler) {
		handlers.add(0, handler);
	}

	/**
	 * @return the registered action of that class and id, or null
	 */
	public Object getAction(final Class<?> type, final String id) {
		IActionHandler handler = getActionHandler(type, id);
		return handler == null ? null : handler.getAction();
	}

	/**
	 * @return the handler of the action of that class and id, or null
	 */
	public synchronized IActionHandler getActionHandler(final Class<?> type, final String id) {
		for (IActionHandler handler : handlers) {
			Action action = handler.getAction();
			if (type.isInstance(action) && action.id.equals(id)) {
				return handler;
			}
		}
		return null;
	}
}
