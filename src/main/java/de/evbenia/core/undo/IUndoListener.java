package de.evbenia.core.undo;

/**
 * Marks a part that keeps undoable changes.
 */
public interface IUndoListener {
}
