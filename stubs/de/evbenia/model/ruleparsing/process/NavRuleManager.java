// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.ruleparsing.process;

import de.evbenia.model.evaluation.entities.operands.PathOperand;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.entities.parser.ParsedRule;
import de.evbenia.startup.StartUpManager;

/**
 * Parses navigation rules: without a base type a type name, with one "pk()" or a property name. An unknown name yields a rule
 * that yields nothing.
 */
public class NavRuleManager {

	public final ValidationContext ctx;

	private TypeDefinition baseType;

	private String text = "";

	public NavRuleManager(final ValidationContext ctx) {
		this.ctx = ctx;
	}

	public void setBaseType(final TypeDefinition baseType) {
		this.baseType = baseType;
	}

	public void setInitialText(final String text) {
		this.text = text.trim();
	}

	public ParsedRule getParsedRule() {
		MetaModelManager mmm = (MetaModelManager) StartUpManager.getDefault().getEnv().getComponent("MetaModelManager");
		if (baseType == null) {
			TypeDefinition td = mmm.getType(text);
			return new ParsedRule(new PathOperand(td != null && !td.isBaseType() ? td : null, null, false));
		}
		if ("pk()".equals(text)) {
			return new ParsedRule(new PathOperand(mmm.getType("Integer"), null, true));
		}
		for (PropertyDefinition pd : baseType.getPropDefs()) {
			if (pd.getName().equals(text)) {
				return new ParsedRule(new PathOperand(pd.getType(), pd, false));
			}
		}
		return new ParsedRule(new PathOperand(null, null, false));
	}
}
