package de.evbenia.core.undo;

/**
 * A change that can be undone and redone.
 */
public interface IChangeOperation {

	void undo();

	void redo();
}
