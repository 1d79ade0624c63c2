package de.evbenia.core.undo;

/**
 * Undoes and redoes on the active undo manager.
 */
public final class UndoService {

	private static final UndoService DEFAULT = new UndoService();

	private UndoManager active;

	public static UndoService getDefault() {
		return DEFAULT;
	}

	/**
	 * Makes the manager the active one.
	 */
	public void registerUndoManager(final UndoManager mgr) {
		active = mgr;
	}

	public void undo() {
		if (active != null) {
			active.undo();
		}
	}

	public void redo() {
		if (active != null) {
			active.redo();
		}
	}
}
