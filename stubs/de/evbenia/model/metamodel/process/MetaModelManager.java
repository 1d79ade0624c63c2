// Stand-in for the modelling engine of the application: a plain replacement so that the tableview module runs.
package de.evbenia.model.metamodel.process;

import de.evbenia.core.logging.Logger;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.elements.entities.ModelElement;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.IntegerTypeDefinition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the metamodel and the elements from the repository's model.xml: &lt;type name&gt; elements with &lt;property name
 * type format&gt; children, then one element per model element, named after its type, with a pk and a value per property.
 */
public class MetaModelManager implements IApplicationComponent {

	private final Map<String, TypeDefinition> types = new LinkedHashMap<>();

	private final List<TypeDefinition> userTypes = new ArrayList<>();

	public MetaModelManager() {
		for (TypeDefinition td : new TypeDefinition[] { new TypeDefinition("String", true), new IntegerTypeDefinition(),
				new TypeDefinition("Double", true), new TypeDefinition("Date", true) }) {
			types.put(td.getName(), td);
		}
	}

	@Override
	public String getId() {
		return "MetaModelManager";
	}

	@Override
	public double getPriorityLevel() {
		return 2;
	}

	@Override
	public void initialize(final Environment env) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(env.policy.repositoryFolder, "model.xml")).getDocumentElement();
			NodeList typeNodes = root.getElementsByTagName("type");
			for (int i = 0; i < typeNodes.getLength(); i++) {
				TypeDefinition td = new TypeDefinition(((Element) typeNodes.item(i)).getAttribute("name"), false);
				td.id = userTypes.size() + 1;
				userTypes.add(td);
				types.put(td.getName(), td);
			}
			for (int i = 0; i < typeNodes.getLength(); i++) {
				NodeList props = ((Element) typeNodes.item(i)).getElementsByTagName("property");
				for (int j = 0; j < props.getLength(); j++) {
					Element prop = (Element) props.item(j);
					PropertyDefinition pd = new PropertyDefinition(prop.getAttribute("name"), types.get(prop.getAttribute("type")));
					pd.defltFormat = prop.getAttribute("format");
					userTypes.get(i).getPropDefs().add(pd);
				}
			}
			Map<ModelElement, Element> tags = new LinkedHashMap<>();
			for (TypeDefinition td : userTypes) {
				NodeList elements = root.getElementsByTagName(td.getName());
				for (int i = 0; i < elements.getLength(); i++) {
					Element tag = (Element) elements.item(i);
					ModelElement element = new ModelElement(td, Integer.parseInt(tag.getAttribute("pk")));
					td.elements.add(element);
					tags.put(element, tag);
				}
			}
			for (Map.Entry<ModelElement, Element> entry : tags.entrySet()) {
				readValues(entry.getKey(), entry.getValue()); // after all elements exist, so that references resolve
			}
		} catch (Exception e) {
			Logger.logInternalError(this, "Cannot read the model", e);
		}
	}

	private void readValues(final ModelElement element, final Element tag) throws Exception {
		for (PropertyDefinition pd : element.type.getPropDefs()) {
			if (!tag.hasAttribute(pd.getName())) {
				continue;
			}
			String text = tag.getAttribute(pd.getName());
			Object value;
			switch (pd.getType().getName()) {
			case "String": value = text; break;
			case "Integer": value = Integer.valueOf(text); break;
			case "Double": value = Double.valueOf(text); break;
			case "Date": value = new SimpleDateFormat("yyyy-MM-dd").parse(text); break;
			default:
				value = null;
				for (ModelElement ref : pd.getType().elements) {
					if (ref.pk == Integer.parseInt(text)) {
						value = ref;
					}
				}
			}
			element.values.put(pd.getName(), value);
		}
	}

	@Override
	public void start() {
		// nothing to start
	}

	@Override
	public void dispose() {
		// nothing to release
	}

	/**
	 * @return the user types in file order
	 */
	public TypeDefinition[] getUserTypes() {
		return userTypes.toArray(new TypeDefinition[0]);
	}

	/**
	 * @return the user or base type of that name, or null
	 */
	public TypeDefinition getType(final String name) {
		return types.get(name);
	}
}
