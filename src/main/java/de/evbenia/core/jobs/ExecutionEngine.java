package de.evbenia.core.jobs;

/**
 * Runs tasks in the background.
 */
public final class ExecutionEngine {

	private ExecutionEngine() {
	}

	/**
	 * Runs the task on a background daemon thread.
	 */
	public static void execute(final Task task) {
		Thread thread = new Thread(task::execute, "Task");
		thread.setDaemon(true);
		thread.start();
	}
}
