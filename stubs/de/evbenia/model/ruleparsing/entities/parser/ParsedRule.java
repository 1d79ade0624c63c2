// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.ruleparsing.entities.parser;

import de.evbenia.model.evaluation.entities.operands.IOperand;

/**
 * The result of parsing a navigation rule.
 */
public class ParsedRule {

	private final IOperand path;

	public ParsedRule(final IOperand path) {
		this.path = path;
	}

	public IOperand getCorrectPath() {
		return path;
	}
}
