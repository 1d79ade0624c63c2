package de.evbenia.tableview.process;

import de.evbenia.core.utils.StringUtil;
import de.evbenia.environment.Environment;
import de.evbenia.model.elements.entities.IElement;
import de.evbenia.model.evaluation.entities.EvaluationContext;
import de.evbenia.model.evaluation.entities.EvaluationResultSegment;
import de.evbenia.model.evaluation.entities.operands.IOperand;
import de.evbenia.model.evaluation.formatting.DateFormatter;
import de.evbenia.model.evaluation.formatting.FormatterFactory;
import de.evbenia.model.evaluation.formatting.IEvalResultFormatter;
import de.evbenia.model.evaluation.formatting.NumberFormatter;
import de.evbenia.model.evaluation.process.Evaluator;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.IntegerTypeDefinition;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.entities.parser.ParsedRule;
import de.evbenia.model.ruleparsing.process.NavRuleManager;
import de.evbenia.model.variables.process.VariablesManager;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.entities.ColumnContainer;
import de.evbenia.tableview.entities.ColumnDescription;
import de.evbenia.tableview.entities.HeadlineDescription;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders a table view as HTML. The description from the most recent call stays in desc.
 */
public class TableContentExtractor {

	/**
	 * View description to be loaded
	 */
	private TableDescription desc;

	/**
	 * Renders the content of a table view as HTML.
	 *
	 * @param viewId id of the table view
	 * @return HTML document containing the table
	 * @throws Exception if the view cannot be loaded or evaluated
	 */
	public String getTableContent(String viewId) throws Exception {
		Environment env = StartUpManager.getDefault().getEnv();
		TableDescriptionsManager mgr = (TableDescriptionsManager) env.getComponent("ViewsManager");
		RepositoryPersistor pers = (RepositoryPersistor) env.getComponent("RepositoryPersistor");

		try {
			// A non-numeric id is reported as "cannot open view". A null view fails the instanceof
			// test and is reported as not a table view.
			int id = Integer.parseInt(viewId);
			IViewDescription view = mgr.getViewDescription(id);
			if(view instanceof TableDescription) {
				this.desc = (TableDescription) view;
			} else {
				throw new RuntimeException("Is not a table view: " + viewId + " (" + view + ")");			}
		}catch(NumberFormatException e) {
			throw new RuntimeException("cannot open view: " + viewId);
		}
		// The description is loaded, and pending update change records are awaited, before any
		// rule is parsed or evaluated.
		mgr.load(desc);
		pers.waitForUpdateChangeRecords();

		VariablesManager varMgr = (VariablesManager) env.getComponent("VariablesManager");
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		ValidationContext ctx = new ValidationContext(varMgr.globalContext.validationCtx);
		EvaluationContext viewCtx = new EvaluationContext(varMgr.globalContext, ctx);
		NavRuleManager ruleMgr = new NavRuleManager(ctx);
		ruleMgr.setInitialText(desc.rootLine.path);
		IOperand op = ruleMgr.getParsedRule().getCorrectPath();
		// With no parent element, the root path yields one element per table line.
		List<IElement> lines = Evaluator.evaluateElement(null, op, viewCtx);
		// Generate table
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body><table>");
		sb.append("<tr style=\"background-color: #efefef\">");
		for(HeadlineDescription hl : desc.headlines) {
			sb.append("<th>" + escapeHtml(hl.title) + "</th>");
		}
		sb.append("</tr>");
		// The resulting type of the root path picks the column container. The comparison is by
		// identity and the first match wins. With no match, only the header row is produced.
		TypeDefinition td = op.getResultingType();
		Map<ColumnDescription, ParsedRule> colRules = new HashMap<>();
		Map<ColumnDescription, IEvalResultFormatter> formatters = new HashMap<>();
		ColumnContainer cont = null;
		for(ColumnContainer cand : desc.columns) {
			if(td == mmm.getType(cand.typeName)) {
				cont = cand;
				break;
			}
		}
		if(cont != null) {
			for(IElement lineElement : lines) {
				sb.append("<tr>");
				for(ColumnDescription col : cont.columns) {
					// Rules and formatters are built when a column first appears and reused for
					// every later line. Rules are parsed against the line type td.
					ParsedRule rule = colRules.get(col);
					if (rule == null) {
						ruleMgr = new NavRuleManager(ctx);
						ruleMgr.setBaseType(td);
						ruleMgr.setInitialText(col.path);
						rule = ruleMgr.getParsedRule();
						colRules.put(col, rule);
					}
					op = rule.getCorrectPath();
					// Each line is evaluated in its own line context. This requires every line
					// element to be an EvaluationResultSegment, otherwise the cast throws.
					List<IElement> list = Evaluator.evaluateElement(lineElement, op,
							((EvaluationResultSegment) lineElement).lineContext);
					IEvalResultFormatter formatter =  formatters.get(col);
					if (formatter == null) {
						formatter = getFormatter(col, op);
						formatters.put(col, formatter);
					}
					List<String> texts = FormatterFactory.formatText(list, formatter);
                    // A cell with several values shows them joined, for example "a, b".
                    String text = StringUtil.join(texts, ", ");
                    sb.append("<td>" + escapeHtml(text) + "</td>");
				}
				sb.append("</tr>");
			}
		}
		sb.append("</table></body></html>");
		return sb.toString();
	}


	/**
	 * Obtains a formatter.
	 *
	 * @param col TableView column description for which a formatter will be provided.
	 * @param op operand already accessed for the column to be formatted
	 * @return formatter object
	 */
	private synchronized IEvalResultFormatter getFormatter(ColumnDescription col, IOperand op) {
		IEvalResultFormatter formatter =  null;
		// A custom pattern is used only for a non-blank column format. A null format throws here.
		if (!"".equals(col.format.trim())) {
			// A failure while building from the pattern leaves formatter null, and the default
			// formatter is used. The same happens for types that are neither date nor numeric.
			try {
				String pattern = getFormatPattern(col, op);
				if (op.isDateType()) {
					formatter = new DateFormatter(pattern, true);
				} else if (op.isNumericType()) {
					// The integer flag is set only when the result type is an
					// IntegerTypeDefinition.
					formatter = new NumberFormatter(pattern, op.getResultingType() instanceof IntegerTypeDefinition, false);
				}
			} catch (Exception e) {
			}
		}
		if (formatter == null) {
			formatter = FormatterFactory.getFormatter(op);
		}
		// no0Values also applies when the default formatter is a NumberFormatter.
		if (formatter instanceof NumberFormatter) {
			((NumberFormatter) formatter).setNo0Values(col.no0Values);
		}
        return formatter;
	}

	/**
	 * @param col column whose own format is preferred
	 * @param op operand already accessed for the column to be formatted
	 * @return the column format, or else the MM determined standard format
	 */
	private String getFormatPattern(ColumnDescription col, IOperand op) {
		if(!"".equals(col.format)) {
			return col.format;
		}
		return getMMFormat(op);
	}

	/**
	 * @param op operand already accessed for the column to be formatted, which may possibly carry an MM determined standard format.
	 * @return the MM determined standard format, or an empty string
	 */
	private String getMMFormat(IOperand op) {
		PropertyDefinition pd = op.getResultingPropDef();
		if (pd != null) {
			return pd.defltFormat;
		}
	    return "";
	}

	/**
	 * @param s plain text to be placed into HTML
	 * @return the text with HTML special characters encoded as entities
	 */
	private static String escapeHtml(String s) {
		// Null stays null, and string concatenation then writes the cell as "null".
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			// The numeric entity is used because &apos; is not defined in HTML 4.
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
