package de.evbenia.environment;

import de.evbenia.core.notification.EventType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the components of a running program.
 */
public class Environment {

	/**
	 * Fired when a repository without a section file has been loaded.
	 */
	public static final EventType NEW_REPOSITORY = new EventType();

	public final EnvironmentPolicy policy;

	private final Map<String, IApplicationComponent> components = new LinkedHashMap<>();

	public Environment(final EnvironmentPolicy policy) {
		this.policy = policy;
	}

	/**
	 * @return the component with that id, or null
	 */
	public Object getComponent(final String id) {
		return components.get(id);
	}

	public void addComponent(final IApplicationComponent component) {
		components.put(component.getId(), component);
	}
}
