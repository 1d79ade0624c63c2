// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.entities;

import de.evbenia.model.ruleparsing.entities.ValidationContext;

/**
 * The context of an evaluation, nested in its parent.
 */
public class EvaluationContext {

	public final EvaluationContext parent;

	public ValidationContext validationCtx;

	public EvaluationContext(final EvaluationContext parent, final ValidationContext validationCtx) {
		this.parent = parent;
		this.validationCtx = validationCtx;
	}
}
