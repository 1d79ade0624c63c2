package de.evbenia.core.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the transactions that can be undone and redone. Transactions may be nested: while one is open, every added
 * transaction becomes one of its operations.
 */
public class UndoManager {

	/**
	 * The transactions that can be undone, the newest last.
	 */
	protected List<AbstractTransaction> undoList = new ArrayList<>();

	private final List<AbstractTransaction> redoList = new ArrayList<>();

	private final List<AbstractTransaction> open = new ArrayList<>();

	/**
	 * Opens the transaction: it becomes an operation of the innermost open transaction, or else the newest entry of the undo list.
	 */
	public void addTransaction(final AbstractTransaction tr) {
		if (open.isEmpty()) {
			undoList.add(tr);
			redoList.clear();
		} else {
			open.get(open.size() - 1).add(tr);
		}
		open.add(tr);
	}

	public void addAndCommitTransaction(final AbstractTransaction tr) {
		addTransaction(tr);
		commitTransaction();
	}

	/**
	 * Closes the innermost open transaction, if any.
	 */
	public void commitTransaction() {
		if (!open.isEmpty()) {
			open.remove(open.size() - 1);
		}
	}

	/**
	 * @return the newest entry of the undo list, or null
	 */
	public AbstractTransaction getTopTransaction() {
		return undoList.isEmpty() ? null : undoList.get(undoList.size() - 1);
	}

	/**
	 * Removes the newest entry of the undo list.
	 */
	public void removeTransaction() {
		if (!undoList.isEmpty()) {
			undoList.remove(undoList.size() - 1);
		}
	}

	public boolean hasUndoTransactions() {
		return !undoList.isEmpty();
	}

	public void clearUndoList() {
		undoList.clear();
		redoList.clear();
		open.clear();
	}

	/**
	 * @return the type of the changes kept
	 */
	public int getType() {
		return 0;
	}

	/**
	 * Undoes the newest entry and keeps it for {@link #redo()}.
	 */
	public void undo() {
		AbstractTransaction tr = getTopTransaction();
		if (tr != null) {
			removeTransaction();
			tr.undo();
			redoList.add(tr);
		}
	}

	/**
	 * Redoes the entry undone last.
	 */
	public void redo() {
		if (!redoList.isEmpty()) {
			AbstractTransaction tr = redoList.remove(redoList.size() - 1);
			tr.redo();
			undoList.add(tr);
		}
	}
}
