package de.evbenia.core.notification;

/**
 * Handles the events of one type for an owner.
 */
public abstract class Listener {

	/**
	 * The object this listener belongs to.
	 */
	public final Object owner;

	/**
	 * The type of the events handled.
	 */
	public final EventType type;

	/**
	 * Listeners with a lower priority are called first.
	 */
	public final int priority;

	public Listener(final Object owner, final EventType type, final int priority) {
		this.owner = owner;
		this.type = type;
		this.priority = priority;
	}

	/**
	 * @param event the event; the listener may change its data and doit flag
	 */
	public abstract void handleEvent(Notifier.Notification event);
}
