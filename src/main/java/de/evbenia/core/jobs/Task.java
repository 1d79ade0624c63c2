package de.evbenia.core.jobs;

/**
 * Work to be done in the background.
 */
public abstract class Task {

	public abstract void execute();
}
