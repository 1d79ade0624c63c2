package de.evbenia.core.notification;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Calls the registered listeners of an event type synchronously, lower priority first.
 */
public final class Notifier {

	/**
	 * An event handed to the listeners.
	 */
	public static class Notification {
		/**
		 * Whether the notifying code may go on; listeners set it to false to veto.
		 */
		public boolean doit = true;
		/**
		 * The data of the event.
		 */
		public Object data;
	}

	private static final List<Listener> LISTENERS = new ArrayList<>();

	private Notifier() {
	}

	public static Notification notify(final EventType type) {
		return notify(type, null);
	}

	/**
	 * @return the notification after all listeners of the type have handled it
	 */
	public static Notification notify(final EventType type, final Object data) {
		Notification event = new Notification();
		event.data = data;
		List<Listener> listeners = new ArrayList<>();
		synchronized (LISTENERS) {
			for (Listener l : LISTENERS) {
				if (l.type == type) {
					listeners.add(l);
				}
			}
		}
		for (Listener l : listeners) {
			l.handleEvent(event);
		}
		return event;
	}

	public static void addListener(final Listener listener) {
		synchronized (LISTENERS) {
			LISTENERS.add(listener);
			LISTENERS.sort(Comparator.comparingInt(l -> l.priority));
		}
	}

	/**
	 * Removes the listeners owned by the object, or, for an {@link EventType}, the listeners of that type.
	 */
	public static void removeListener(final Object ownerOrType) {
		synchronized (LISTENERS) {
			LISTENERS.removeIf(l -> l.owner == ownerOrType || l.type == ownerOrType);
		}
	}
}
