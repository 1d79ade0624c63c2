/*
 * Defines the XML layout of one table description and loads it, optionally into an existing
 * instance. init declares the root attributes and hands the rest to initConfig, which builds line
 * rules, headlines, columns, subviews and variables. After loading, afterLoad resolves each
 * column's action name to a click action.
 */
package de.evbenia.tableview.persistence;

import de.evbenia.core.actions.ActionManager;
import de.evbenia.core.actions.OnCellClickAction;
import de.evbenia.core.xml.NodeDefinition;
import de.evbenia.core.xml.Tag;
import de.evbenia.core.xml.XMLMemento;
import de.evbenia.tableview.entities.ColumnContainer;
import de.evbenia.tableview.entities.ColumnDescription;
import de.evbenia.tableview.entities.TableDescription;

import java.io.IOException;
import java.io.Reader;

public class TableDescriptionMemento extends XMLMemento {
	/**
	 * Target instance for the next load, set by loadAndInstantiate and read by createRootInstance.
	 * A null value makes the callback create and keep a new instance.
	 */
	private TableDescription desc;
	
	/**
	 * Initializes the XML-Structure of the TableDescription.
	 */
	protected NodeDefinition init() {
		NodeDefinition rootNode = new NodeDefinition("tableDescription", TableDescription.class) {
			protected Object createRootInstance(Class<?> rootClass)
					throws InstantiationException, IllegalAccessException {
				if(desc != null) return desc;
				return desc = (TableDescription)super.createRootInstance(rootClass);
			}
		};
		
		rootNode.addAttribute("version");
		rootNode.addAttribute("description");
		rootNode.addAttribute("responsibility");
		
		initConfig(rootNode);
		
		return rootNode;
	}

	private void initConfig(NodeDefinition rootNode) {
		NodeDefinition rootLineDef = rootNode.addNode("rootRule", "rootLine");
		rootLineDef.addAttribute("path");
		rootLineDef.addAttribute("bgColor", "lineColorString");
		rootLineDef.addAttribute("editable", "isEditEnabled");
		rootLineDef.addAttribute("relEdit");
		
		NodeDefinition childLineDef = rootNode.addNode("childRule", "childLines");
		childLineDef.addAttribute("path");
		childLineDef.addAttribute("bgColor", "lineColorString");
		childLineDef.addAttribute("editable", "isEditEnabled");
		childLineDef.addAttribute("relEdit");
		
		NodeDefinition hlsNode = rootNode.addNode("headlines");
		NodeDefinition hlNode = hlsNode.addNode("headline", "headlines");
		hlNode.addAttribute("title");
		hlNode.addAttribute("width");
		hlNode.addAttribute("fix");
		hlNode.addAttribute("expand");
		hlNode.addAttribute("id");

		NodeDefinition colsNode = rootNode.addNode("columns", "columns");
		colsNode.addAttribute("type", "typeName");
		
		NodeDefinition colNode = colsNode.addNode("column", "columns");
		colNode.addAttribute("path");
		colNode.addAttribute("editable", "isEditEnabled");
		// The array pairs numeric field values with ColumnDescription constants for the XML
		// attribute.
		colNode.addAttribute("align", "hAlignment", new Object[] {2, ColumnDescription.VALUE_CENTER, 4, ColumnDescription.VALUE_RIGHT});
		colNode.addAttribute("vAlign", "vAlignment", new Object[] {16,  ColumnDescription.VALUE_CENTER, 32, ColumnDescription.VALUE_BOTTOM});
		colNode.addAttribute("format");
		colNode.addAttribute("no0Values");
		colNode.addAttribute("action");
		
		NodeDefinition subViewNode = colsNode.addNode("subview", "subviews");
		subViewNode.addAttribute("name");
		subViewNode.addAttribute("path");
		
		// Subviews repeat the full structure only one level deep. The call for the root creates a
		// subview node and configures it, but inside that call rootNode is the subview, so its own
		// nested subview node gets no children.
		if(!rootNode.name.equals("subview"))
			initConfig(subViewNode);
		
		NodeDefinition varsNode = rootNode.addNode("variables");
		NodeDefinition varNode = varsNode.addNode("variable", "variables");
		varNode.addAttribute("name");
		varNode.addAttribute("type");
		varNode.addAttribute("path");		
	}

	/**
	 * Synchronized because desc is shared with the createRootInstance callback; a concurrent load
	 * could otherwise fill the wrong instance. Passing null loads into a fresh TableDescription.
	 */
	public synchronized TableDescription loadAndInstantiate(Reader reader, TableDescription desc) throws IOException {
		this.desc = desc;

		return (TableDescription)super.loadAndInstantiate(reader);
	}

	protected void afterLoad(Tag rootTag, Object root) {
		TableDescription desc = (TableDescription)root;
		for(ColumnContainer cont : desc.columns) {
			for(ColumnDescription column : cont.columns) {
				// Only columns with an action name get a click action. The lookup goes through the
				// default ActionManager by action class and name.
				if(column.action != null) {
					column.clickAction = (OnCellClickAction)ActionManager.getDefault().getAction(OnCellClickAction.class, column.action);
				}
			}
		}
	}
}
