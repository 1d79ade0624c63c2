// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.process;

import de.evbenia.model.elements.entities.IElement;
import de.evbenia.model.elements.entities.ModelElement;
import de.evbenia.model.evaluation.entities.EvaluationContext;
import de.evbenia.model.evaluation.entities.EvaluationResultSegment;
import de.evbenia.model.evaluation.entities.operands.IOperand;
import de.evbenia.model.evaluation.entities.operands.PathOperand;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates parsed rules on the model.
 */
public final class Evaluator {

	private Evaluator() {
	}

	/**
	 * @param base the element the rule starts from, or null for a rule naming a type
	 * @return the results: without a base, a segment for each element of the type; with one, its pk or property value
	 */
	public static List<IElement> evaluateElement(final IElement base, final IOperand op, final EvaluationContext ctx) {
		PathOperand path = (PathOperand) op;
		List<IElement> result = new ArrayList<>();
		if (base == null) {
			if (path.getResultingType() != null && path.prop == null && !path.pk) {
				for (ModelElement element : path.getResultingType().elements) {
					result.add(new EvaluationResultSegment(element, new EvaluationContext(ctx, ctx.validationCtx)));
				}
			}
		} else if (base.getValue() instanceof ModelElement) {
			ModelElement element = (ModelElement) base.getValue();
			Object value = path.pk ? Integer.valueOf(element.pk) : path.prop != null ? element.values.get(path.prop.getName()) : null;
			if (value != null) {
				result.add(new EvaluationResultSegment(value, ctx));
			}
		}
		return result;
	}
}
