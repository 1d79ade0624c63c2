// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.evaluation.formatting;

/**
 * Turns an evaluation result into text.
 */
public interface IEvalResultFormatter {

	String format(Object value);
}
