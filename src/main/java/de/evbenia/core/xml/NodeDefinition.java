package de.evbenia.core.xml;

import de.evbenia.core.utils.SortedMapOfLists;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes how an XML element binds to an object: its attributes bind to fields or properties, its child elements to fields.
 * <p>
 * A child bound to a List field adds one item per element; one bound to a {@link SortedMapOfLists} adds one key per element,
 * the element's first attribute being the key and its children filling that key's list; one bound to any other field holds one
 * object of its type. A child without a field but with a value class adds one item per element to the enclosing list; one
 * with neither is a grouping element whose children bind to the parent's object.
 */
public class NodeDefinition {

	/**
	 * The element name.
	 */
	public String name;

	/**
	 * The class of the objects created for the element.
	 */
	public Class<?> valueClass;

	private String field;

	private final List<NodeDefinition> nodes = new ArrayList<>();

	private final List<Attribute> attributes = new ArrayList<>();

	/**
	 * An attribute bound to a field or property, with optional value/text pairs.
	 */
	private static final class Attribute {
		final String name;
		final String field;
		final Object[] pairs;

		Attribute(final String name, final String field, final Object[] pairs) {
			this.name = name;
			this.field = field;
			this.pairs = pairs;
		}

		String get(final Object obj) {
			try {
				Object value;
				try {
					value = obj.getClass().getField(field).get(obj);
				} catch (NoSuchFieldException e) {
					value = getter(obj).invoke(obj);
				}
				for (int i = 0; value != null && i < pairs.length; i += 2) {
					if (pairs[i].equals(value)) {
						return pairs[i + 1].toString();
					}
				}
				return value == null ? null : value.toString();
			} catch (ReflectiveOperationException | RuntimeException e) {
				return null; // left out
			}
		}

		void set(final Object obj, final String text) throws ReflectiveOperationException {
			Field f = null;
			Class<?> type;
			try {
				f = obj.getClass().getField(field);
				type = f.getType();
			} catch (NoSuchFieldException e) {
				type = getter(obj).getReturnType();
			}
			Object value = null;
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1].equals(text)) {
					value = pairs[i];
				}
			}
			if (value == null) {
				value = convert(type, text);
			}
			if (f != null) {
				f.set(obj, value);
			} else {
				obj.getClass().getMethod("set" + capitalized(), type).invoke(obj, value);
			}
		}

		private Method getter(final Object obj) throws NoSuchMethodException {
			return obj.getClass().getMethod("get" + capitalized());
		}

		private String capitalized() {
			return Character.toUpperCase(field.charAt(0)) + field.substring(1);
		}

		private static Object convert(final Class<?> type, final String text) {
			if (type == int.class || type == Integer.class) {
				return Integer.valueOf(text);
			}
			if (type == boolean.class || type == Boolean.class) {
				return Boolean.valueOf(text);
			}
			if (type == double.class || type == Double.class) {
				return Double.valueOf(text);
			}
			return text;
		}
	}

	/**
	 * Creates the definition of a root element.
	 */
	public NodeDefinition(final String name, final Class<?> rootClass) {
		this.name = name;
		this.valueClass = rootClass;
	}

	/**
	 * @return a new instance of the root class
	 */
	protected Object createRootInstance(final Class<?> rootClass) throws InstantiationException, IllegalAccessException {
		return newInstance(rootClass);
	}

	/**
	 * Adds a child element without a field: a grouping element, or, with a value class, an item of the enclosing list.
	 */
	public NodeDefinition addNode(final String name) {
		return addNode(name, null);
	}

	/**
	 * Adds a child element bound to the field of the parent's object.
	 */
	public NodeDefinition addNode(final String name, final String field) {
		NodeDefinition node = new NodeDefinition(name, null);
		node.field = field;
		nodes.add(node);
		return node;
	}

	/**
	 * Adds an attribute bound to the field or property of the same name.
	 */
	public void addAttribute(final String name) {
		addAttribute(name, name);
	}

	/**
	 * Adds an attribute bound to the field or property; pairs like {2, "center"} write value 2 as "center" and read it back.
	 */
	public void addAttribute(final String name, final String field, final Object... valueTextPairs) {
		attributes.add(new Attribute(name, field, valueTextPairs));
	}

	/**
	 * Binds the attributes and the child elements of the tag to the object.
	 */
	void fill(final Tag tag, final Object obj) throws ReflectiveOperationException {
		if (!(obj instanceof List)) {
			for (Attribute a : attributes) {
				String text = tag.attributes.get(a.name);
				if (text != null) {
					a.set(obj, text);
				}
			}
		}
		for (Tag child : tag.children) {
			for (NodeDefinition node : nodes) {
				if (node.name.equals(child.name)) {
					node.load(child, obj);
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void load(final Tag tag, final Object parent) throws ReflectiveOperationException {
		if (field == null) {
			if (valueClass == null) {
				fill(tag, parent);
			} else {
				Object item = newInstance(valueClass);
				fill(tag, item);
				((List) parent).add(item);
			}
			return;
		}
		Field f = parent.getClass().getField(field);
		Object value = f.get(parent);
		if (value instanceof SortedMapOfLists) {
			fill(tag, ((SortedMapOfLists) value).getList(tag.attributes.get(attributes.get(0).name)));
		} else if (value instanceof List) {
			Class<?> itemClass = valueClass;
			if (f.getGenericType() instanceof ParameterizedType) {
				itemClass = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
			}
			Object item = newInstance(itemClass);
			fill(tag, item);
			((List) value).add(item);
		} else {
			Object item = newInstance(f.getType());
			fill(tag, item);
			f.set(parent, item);
		}
	}

	/**
	 * Writes the elements that this definition binds to the parent's object.
	 */
	void marshal(final Object parent, final StringBuilder sb, final String indent) throws ReflectiveOperationException {
		if (field == null) {
			if (valueClass == null) {
				write(parent, null, sb, indent);
			} else {
				for (Object item : (List<?>) parent) {
					if (valueClass.isInstance(item)) {
						write(item, null, sb, indent);
					}
				}
			}
			return;
		}
		Object value = parent.getClass().getField(field).get(parent);
		if (value instanceof SortedMapOfLists) {
			SortedMapOfLists<?, ?> map = (SortedMapOfLists<?, ?>) value;
			for (Object key : map.keyList()) {
				write(((SortedMapOfLists<Object, ?>) map).getElements(key), key, sb, indent);
			}
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				write(item, null, sb, indent);
			}
		} else if (value != null) {
			write(value, null, sb, indent);
		}
	}

	/**
	 * Writes one element for the object; a key is written as the first attribute.
	 */
	void write(final Object obj, final Object key, final StringBuilder sb, final String indent) throws ReflectiveOperationException {
		sb.append(indent).append('<').append(name);
		for (Attribute a : attributes) {
			String text = key != null ? key.toString() : obj instanceof List ? null : a.get(obj);
			if (text != null) {
				sb.append(' ').append(a.name).append("=\"").append(escape(text)).append('"');
			}
			if (key != null) {
				break;
			}
		}
		StringBuilder inner = new StringBuilder();
		for (NodeDefinition node : nodes) {
			node.marshal(obj, inner, indent + "\t");
		}
		if (inner.length() == 0) {
			sb.append("/>\n");
		} else {
			sb.append(">\n").append(inner).append(indent).append("</").append(name).append(">\n");
		}
	}

	private static String escape(final String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\n': out.append("&#10;"); break;
			case '\r': out.append("&#13;"); break;
			case '\t': out.append("&#9;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static Object newInstance(final Class<?> cls) throws InstantiationException, IllegalAccessException {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (NoSuchMethodException | InvocationTargetException e) {
			throw (InstantiationException) new InstantiationException(cls.getName()).initCause(e);
		}
	}
}
