// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.variables.process;

import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.evaluation.entities.EvaluationContext;
import de.evbenia.model.ruleparsing.entities.ValidationContext;

/**
 * Holds the global context in which the views are evaluated.
 */
public class VariablesManager implements IApplicationComponent {

	public EvaluationContext globalContext = new EvaluationContext(null, new ValidationContext(null));

	@Override
	public String getId() {
		return "VariablesManager";
	}

	@Override
	public double getPriorityLevel() {
		return 3;
	}

	@Override
	public void initialize(final Environment env) {
		// nothing to read
	}

	@Override
	public void start() {
		// nothing to start
	}

	@Override
	public void dispose() {
		// nothing to release
	}
}
