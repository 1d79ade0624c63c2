/*
 * Defines the XML layout for saving table filters. A "viewFilters" root holds named filters, each
 * named filter holds type filters, and each type filter holds conditions with their attributes.
 */
package de.evbenia.tableview.persistence;

import de.evbenia.core.xml.NodeDefinition;
import de.evbenia.core.xml.Tag;
import de.evbenia.core.xml.XMLMemento;
import de.evbenia.tableview.process.TableFiltersManager;

public class ViewFilterMemento extends XMLMemento {

	

	private TableFiltersManager mgr;
	
	
	public ViewFilterMemento( TableFiltersManager mgr ) {
		this.mgr = mgr;
	}
	
	
	protected NodeDefinition init() {
		
		NodeDefinition rootNode = new NodeDefinition( "viewFilters", TableFiltersManager.class ) {
			protected Object createRootInstance(Class<?> c) throws InstantiationException, IllegalAccessException {

				// A given manager is filled in place. Otherwise the created one is stored in mgr,
				// so later loads reuse it.
				if( mgr != null )
					return mgr;
				return mgr = (TableFiltersManager) super.createRootInstance(c);
			}
		};
		
		NodeDefinition filterNode = rootNode.addNode("namedFilter", "filters");
		filterNode.addAttribute("name");
		
		
		NodeDefinition tfilterNode = filterNode.addNode("filter", "typeFilters");
		tfilterNode.addAttribute("type");
		tfilterNode.addAttribute("path");
		// The two-argument form maps an XML attribute to a differently named property, for example
		// "mode" to cascadeType.
		tfilterNode.addAttribute("mode", "cascadeType");
		
		NodeDefinition conditionNode = tfilterNode.addNode("condition", "conditions");
		conditionNode.addAttribute("hlId");
		conditionNode.addAttribute("grp", "grouping");
		conditionNode.addAttribute("rel", "relation");
		conditionNode.addAttribute("val", "value");
		conditionNode.addAttribute("path");
				
		
		return rootNode;
	}

	protected void afterLoad(Tag rootTag, Object root) {
	}
	

}
