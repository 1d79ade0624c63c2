// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.formatting;

import java.text.SimpleDateFormat;

/**
 * Formats dates with a {@link SimpleDateFormat} pattern.
 */
public class DateFormatter implements IEvalResultFormatter {

	private final SimpleDateFormat format;

	/**
	 * @param forDisplay whether the text is shown rather than edited; the stand-in formats both alike
	 */
	public DateFormatter(final String pattern, final boolean forDisplay) {
		this.format = new SimpleDateFormat(pattern);
	}

	@Override
	public synchronized String format(final Object value) {
		return format.format(value);
	}
}
