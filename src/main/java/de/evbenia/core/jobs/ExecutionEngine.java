package de.evbenia.core.jobs;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks in the background.
 */
public final class ExecutionEngine {

	private static final List<Thread> RUNNING = new ArrayList<>();

	private ExecutionEngine() {
	}

	/**
	 * Runs the task on a background daemon thread.
	 */
	public static void execute(final Task task) {
		Thread thread = new Thread(task::execute, "Task");
		thread.setDaemon(true);
		synchronized (RUNNING) {
			RUNNING.add(thread);
		}
		thread.start();
	}

	/**
	 * Waits until the tasks started so far have ended, so that the program does not stop under them.
	 */
	public static void joinTasks() throws InterruptedException {
		while (true) {
			Thread thread;
			synchronized (RUNNING) {
				if (RUNNING.isEmpty()) {
					return;
				}
				thread = RUNNING.remove(0);
			}
			thread.join();
		}
	}
}
