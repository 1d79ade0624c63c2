// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.entities;

import de.evbenia.model.elements.entities.IElement;

/**
 * A result of an evaluation, with the context for evaluating further rules on it.
 */
public class EvaluationResultSegment implements IElement {

	private final Object value;

	public EvaluationContext lineContext;

	public EvaluationResultSegment(final Object value, final EvaluationContext lineContext) {
		this.value = value;
		this.lineContext = lineContext;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
