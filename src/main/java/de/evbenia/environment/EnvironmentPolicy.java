package de.evbenia.environment;

import de.evbenia.persistence.entities.Resource;

import java.io.File;

/**
 * Where the program keeps its data: the repository folder.
 */
public class EnvironmentPolicy {

	public final File repositoryFolder;

	public EnvironmentPolicy(final File repositoryFolder) {
		this.repositoryFolder = repositoryFolder;
	}

	/**
	 * @return the repository's file of view filters
	 */
	public Resource getFilterResource() {
		return new Resource(new File(repositoryFolder, "filters.xml"));
	}
}
