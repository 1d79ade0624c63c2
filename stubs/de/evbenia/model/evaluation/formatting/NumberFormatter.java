// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.formatting;

import java.text.DecimalFormat;

/**
 * Formats numbers with a {@link DecimalFormat} pattern.
 */
public class NumberFormatter implements IEvalResultFormatter {

	private final DecimalFormat format;

	private boolean no0Values;

	/**
	 * @param isInteger whether the numbers are integers, shown without fraction digits
	 * @param forEditing whether the text is edited rather than shown; the stand-in formats both alike
	 */
	public NumberFormatter(final String pattern, final boolean isInteger, final boolean forEditing) {
		this.format = new DecimalFormat(pattern);
		if (isInteger) {
			format.setMaximumFractionDigits(0);
		}
	}

	/**
	 * @param no0Values whether 0 is shown as empty text
	 */
	public void setNo0Values(final boolean no0Values) {
		this.no0Values = no0Values;
	}

	@Override
	public synchronized String format(final Object value) {
		if (no0Values && ((Number) value).doubleValue() == 0) {
			return "";
		}
		return format.format(value);
	}
}
