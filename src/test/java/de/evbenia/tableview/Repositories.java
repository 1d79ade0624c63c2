package de.evbenia.tableview;

import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the program on repository folders for the tests.
 */
public final class Repositories {

	private Repositories() {
	}

	/**
	 * Starts the program on the folder, giving it the sample model when it has none.
	 */
	public static StartUpManager start(final File folder) throws IOException {
		File model = new File(folder, "model.xml");
		// Copied only when missing, so a restart on the same folder keeps its model. The stub path
		// is relative to the working directory.
		if (!model.exists()) {
			Files.copy(new File("stubs/repository/model.xml").toPath(), model.toPath());
		}
		StartUpManager startUp = new StartUpManager();
		startUp.start(folder);
		return startUp;
	}

	public static TableDescriptionsManager views(final StartUpManager startUp) {
		return (TableDescriptionsManager) startUp.getEnv().getComponent("ViewsManager");
	}
}
