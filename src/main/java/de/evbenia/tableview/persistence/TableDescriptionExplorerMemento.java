/*
 * Defines the XML layout of the section tree of table descriptions. A tableDescriptions root is
 * bound to TableDescriptionsManager, section nodes are stored in its explorerEntries with a name,
 * and the tableDescription nodes inside them carry only name and id.
 */
package de.evbenia.tableview.persistence;

import de.evbenia.core.xml.NodeDefinition;
import de.evbenia.core.xml.Tag;
import de.evbenia.core.xml.XMLMemento;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.process.TableDescriptionsManager;

public class TableDescriptionExplorerMemento extends XMLMemento {
	private TableDescriptionsManager mgr;
	
	public TableDescriptionExplorerMemento(TableDescriptionsManager mgr) {
		this.mgr = mgr;
	}

	@Override
	protected NodeDefinition init() {
		final NodeDefinition rootNode = new NodeDefinition("tableDescriptions", TableDescriptionsManager.class) {
			@Override
			protected Object createRootInstance(Class<?> rootClass)
					throws InstantiationException, IllegalAccessException {
				// Returns the manager given to the constructor, so loading fills it. With no
				// manager, the first created instance is kept for later loads.
				if(mgr != null) return mgr;
				return mgr = (TableDescriptionsManager)super.createRootInstance(rootClass);
			}
		};
		
		final NodeDefinition sectNode = rootNode.addNode("section","explorerEntries");
		sectNode.addAttribute("name");
		
		final NodeDefinition descNode = sectNode.addNode("tableDescription");
		descNode.valueClass = TableDescription.class;
		descNode.addAttribute("name");
		descNode.addAttribute("id");
		
		return rootNode;
	}

	@Override
	protected void afterLoad(Tag rootTag, Object root) {
		
	}

}
