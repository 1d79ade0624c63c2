package de.evbenia.environment;

/**
 * A part of the program that the start creates, initializes, starts and disposes.
 */
public interface IApplicationComponent {

	String getId();

	/**
	 * @return the order of initialization: lower levels first
	 */
	double getPriorityLevel();

	void initialize(Environment env);

	void start();

	void dispose();
}
