package de.evbenia.core.notification;

/**
 * Identifies a kind of event by its identity.
 */
public class EventType {
}
