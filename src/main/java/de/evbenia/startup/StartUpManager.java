package de.evbenia.startup;

import de.evbenia.core.actions.ActionManager;
import de.evbenia.core.actions.ExternalRequestAction;
import de.evbenia.core.actions.IActionHandler;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.environment.Environment;
import de.evbenia.environment.EnvironmentPolicy;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.variables.process.VariablesManager;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.process.TableDescriptionsManager;
import de.evbenia.tableview.process.TableFiltersManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the program on a repository folder: creates the environment and its components, loads the repository, and saves it
 * on stop.
 */
public class StartUpManager {

	private static StartUpManager defaultManager;

	private Environment env;

	private final List<IApplicationComponent> components = new ArrayList<>();

	/**
	 * @return the manager started last
	 */
	public static synchronized StartUpManager getDefault() {
		if (defaultManager == null) {
			defaultManager = new StartUpManager();
		}
		return defaultManager;
	}

	public Environment getEnv() {
		return env;
	}

	/**
	 * Creates the components, initializes and starts them in ascending priority, and loads the repository.
	 */
	public void start(final File repositoryFolder) {
		synchronized (StartUpManager.class) {
			defaultManager = this;
		}
		env = new Environment(new EnvironmentPolicy(repositoryFolder));
		components.addAll(Arrays.asList(new RepositoryPersistor(), new MetaModelManager(), new VariablesManager(),
				new TableDescriptionsManager(), new TableFiltersManager()));
		components.sort(Comparator.comparingDouble(IApplicationComponent::getPriorityLevel));
		for (IApplicationComponent component : components) {
			env.addComponent(component);
		}
		for (IApplicationComponent component : components) {
			component.initialize(env);
		}
		for (IApplicationComponent component : components) {
			component.start();
		}
		((RepositoryPersistor) env.getComponent("RepositoryPersistor")).load();
	}

	/**
	 * Waits for the background tasks, saves the repository and disposes the components in reverse order.
	 */
	public void stop() {
		try {
			ExecutionEngine.joinTasks();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		((RepositoryPersistor) env.getComponent("RepositoryPersistor")).save();
		for (int i = components.size() - 1; i >= 0; i--) {
			components.get(i).dispose();
		}
	}

	/**
	 * Usage: REPOSITORY [ACTION PARAM...]. Runs the action and prints its result; without an action, lists the sections with
	 * their views' ids and names.
	 */
	public static void main(final String[] args) {
		if (args.length == 0) {
			System.err.println("Usage: REPOSITORY [ACTION PARAM...]");
			System.exit(2);
		}
		StartUpManager mgr = new StartUpManager();
		mgr.start(new File(args[0]));
		int rc = 0;
		try {
			if (args.length > 1) {
				IActionHandler handler = ActionManager.getDefault().getActionHandler(ExternalRequestAction.class, args[1]);
				if (handler == null) {
					throw new IllegalArgumentException("Unknown action: " + args[1]);
				}
				System.out.println(handler.run((Object[]) Arrays.copyOfRange(args, 2, args.length)));
			} else {
				TableDescriptionsManager views = (TableDescriptionsManager) mgr.env.getComponent("ViewsManager");
				for (Object section : views.getSections()) {
					System.out.println(section);
					for (IViewDescription view : views.getAllViews((String) section)) {
						System.out.println("\t" + view.getID() + "\t" + view.getName());
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			rc = 1;
		} finally {
			mgr.stop();
		}
		System.exit(rc);
	}
}
