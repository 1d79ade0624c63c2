package de.evbenia.core.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed XML element: its name, its attributes in document order and its child elements.
 */
public class Tag {

	public final String name;

	public final Map<String, String> attributes = new LinkedHashMap<>();

	public final List<Tag> children = new ArrayList<>();

	public Tag(final String name) {
		this.name = name;
	}
}
