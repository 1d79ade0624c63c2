package de.evbenia.core.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * A change made of nested operations.
 */
public abstract class AbstractTransaction implements IChangeOperation {

	/**
	 * The nested operations, in the order they were carried out.
	 */
	public final List<IChangeOperation> operations = new ArrayList<>();

	public void add(final IChangeOperation op) {
		operations.add(op);
	}

	/**
	 * Undoes the operations from the last to the first.
	 */
	@Override
	public void undo() {
		for (int i = operations.size() - 1; i >= 0; i--) {
			operations.get(i).undo();
		}
	}

	/**
	 * Redoes the operations from the first to the last.
	 */
	@Override
	public void redo() {
		for (IChangeOperation op : operations) {
			op.redo();
		}
	}
}
