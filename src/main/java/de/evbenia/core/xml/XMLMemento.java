/*
 * Turns XML text into an object tree and back, using the root NodeDefinition that a subclass
 * builds lazily in init. Loading first parses the whole input with SAX into a tree of Tag objects
 * and checks the root element's name. It then creates the root object, lets the definition fill it
 * and calls afterLoad. Writing has the root definition write the object after an XML declaration,
 * and saveState encodes that text as UTF-8.
 */
package de.evbenia.core.xml;

import de.evbenia.core.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes objects as XML, as the {@link NodeDefinition} of its root describes.
 */
public abstract class XMLMemento {

	private NodeDefinition root;

	/**
	 * @return the definition of the root element; called once, on first use
	 */
	protected abstract NodeDefinition init();

	/**
	 * Called after the root object has been loaded.
	 */
	protected abstract void afterLoad(Tag rootTag, Object root);

	/**
	 * Synchronized so that concurrent first calls run init only once; later calls return the
	 * cached definition.
	 */
	private synchronized NodeDefinition getRoot() {
		if (root == null) {
			root = init();
		}
		return root;
	}

	public Object loadAndInstantiate(final InputStream in) throws IOException {
		// try-with-resources closes the caller's stream even when parsing or binding fails.
		try (InputStream input = in) {
			return load(new InputSource(input));
		}
	}

	public Object loadAndInstantiate(final Reader reader) throws IOException {
		try (Reader input = reader) {
			return load(new InputSource(input));
		}
	}

	private Object load(final InputSource source) throws IOException {
		Tag tag = parse(source);
		NodeDefinition def = getRoot();
		// The name is checked before any object is created, so a wrong document fails early.
		if (!def.name.equals(tag.name)) {
			throw new IOException("Unexpected root element: " + tag.name);
		}
		// Reflective and runtime failures, such as Integer.valueOf rejecting an attribute text,
		// are rethrown as IOException, so callers handle one exception type.
		try {
			Object obj = def.createRootInstance(def.valueClass);
			def.fill(tag, obj);
			afterLoad(tag, obj);
			return obj;
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IOException("Cannot bind element " + tag.name, e);
		}
	}

	private static Tag parse(final InputSource source) throws IOException {
		final Deque<Tag> stack = new ArrayDeque<>();
		// The stack holds the open elements, and its top is the parent of the next start tag; the
		// one-element array lets the handler store the root.
		final Tag[] result = new Tag[1];
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // no external entities
			factory.newSAXParser().parse(source, new DefaultHandler() {
				@Override
				public void startElement(final String uri, final String localName, final String qName, final Attributes attrs) {
					Tag tag = new Tag(qName);
					for (int i = 0; i < attrs.getLength(); i++) {
						tag.attributes.put(attrs.getQName(i), attrs.getValue(i));
					}
					// An empty stack means this start tag is the document element.
					if (stack.isEmpty()) {
						result[0] = tag;
					} else {
						stack.peek().children.add(tag);
					}
					stack.push(tag);
				}

				@Override
				public void endElement(final String uri, final String localName, final String qName) {
					stack.pop();
				}
			});
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Malformed XML: " + e.getMessage(), e);
		}
		return result[0];
	}

	/**
	 * @return the object as XML
	 */
	public String marshal(final Object obj) {
		// The declared UTF-8 matches the encoding that saveState writes.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		try {
			getRoot().write(obj, null, sb, "");
		} catch (ReflectiveOperationException e) {
			// Wrapped unchecked because marshal declares no checked exception.
			throw new IllegalStateException("Cannot marshal " + obj, e);
		}
		return sb.toString();
	}

	/**
	 * Writes the object as XML (UTF-8) to the stream and closes it.
	 */
	public void saveState(final Object obj, final OutputStream out) throws IOException {
		try (OutputStream output = out) {
			output.write(StringUtil.toByteArray(marshal(obj)));
		}
	}
}
