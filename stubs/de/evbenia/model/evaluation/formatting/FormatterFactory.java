// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.formatting;

import de.evbenia.model.elements.entities.IElement;
import de.evbenia.model.evaluation.entities.operands.IOperand;
import de.evbenia.model.metamodel.entities.basetypes.IntegerTypeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the default formatters and formats results.
 */
public final class FormatterFactory {

	private FormatterFactory() {
	}

	/**
	 * @return the default formatter of the rule's type, using the property's default format when it has one
	 */
	public static IEvalResultFormatter getFormatter(final IOperand op) {
		String pattern = op.getResultingPropDef() != null ? op.getResultingPropDef().defltFormat : "";
		if (op.isDateType()) {
			return new DateFormatter(pattern.isEmpty() ? "yyyy-MM-dd" : pattern, true);
		}
		if (op.isNumericType()) {
			boolean isInteger = op.getResultingType() instanceof IntegerTypeDefinition;
			return new NumberFormatter(pattern.isEmpty() ? "0.##" : pattern, isInteger, false);
		}
		return String::valueOf;
	}

	/**
	 * @return the text of each result
	 */
	public static List<String> formatText(final List<IElement> results, final IEvalResultFormatter formatter) {
		List<String> texts = new ArrayList<>();
		for (IElement result : results) {
			texts.add(formatter.format(result.getValue()));
		}
		return texts;
	}
}
