package it.zenviro.loocup.connector.reader;

import it.zenviro.setup.SetupKey;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The setup of a component or of a webup: for each SetupKey a map of attributes, and under each key any number of
 * named sub-setups (the global setups a component reaches through its "Parent" attribute).
 */
public class Setup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * EnumMap orders the sections by SetupKey declaration; the inner LinkedHashMaps keep
	 * attributes in insertion order, which is the order getSetupAsXML writes.
	 */
	private final Map<SetupKey, Map<String, String>> attributes = new EnumMap<>(SetupKey.class);

	private final Map<SetupKey, Map<String, Map<String, String>>> namedAttributes = new EnumMap<>(SetupKey.class);

	/**
	 * Never null: the first access creates and keeps an empty map, so attributes put into it stay.
	 */
	public Map<String, String> getAttributes(SetupKey key) {
		return attributes.computeIfAbsent(key, k -> new LinkedHashMap<>());
	}

	/**
	 * The attributes of the sub-setup named name under key; never null, created empty on first access.
	 */
	public Map<String, String> getAttributes(SetupKey key, String name) {
		return namedAttributes.computeIfAbsent(key, k -> new LinkedHashMap<>()).computeIfAbsent(name,
				n -> new LinkedHashMap<>());
	}

	/**
	 * Adds the attributes and sub-setup attributes of the other setup that this one lacks; those this one holds keep
	 * their values. Only what the other setup holds is added, so no empty section or sub-setup is created.
	 */
	public void addMissing(Setup other) {
		// The values are copied, not the maps, so later changes to the other setup do not reach
		// this one.
		other.attributes.forEach((key, attrs) -> attrs.forEach((n, v) -> getAttributes(key).putIfAbsent(n, v)));
		other.namedAttributes.forEach((key, subs) -> subs.forEach(
				(name, attrs) -> attrs.forEach((n, v) -> getAttributes(key, name).putIfAbsent(n, v))));
	}

	/**
	 * True when the attribute is present under key, even with an empty value.
	 */
	public boolean existsAttribute(SetupKey key, String attr) {
		// containsKey is checked first instead of calling getAttributes, so asking does not create
		// an empty section.
		return attributes.containsKey(key) && attributes.get(key).containsKey(attr);
	}

	/**
	 * The section of key as XML text, or null when the setup has nothing under key: an element named after the key
	 * carrying its attributes, with one child <Sub Nam="name" .../> per named sub-setup, e.g.
	 * <EXU Rows="5"><Sub Nam="S1" Color="R"/></EXU>. A reply's setup section holds these elements.
	 */
	public String getSetupAsXML(SetupKey key) {
		// Both maps are checked directly, since getAttributes would create the section it asks
		// about.
		if (!attributes.containsKey(key) && !namedAttributes.containsKey(key)) {
			return null;
		}
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			w.writeStartElement(key.name());
			// When only sub-setups exist under key, this creates an empty attribute map, and the
			// element is written without attributes.
			for (Map.Entry<String, String> a : getAttributes(key).entrySet()) {
				w.writeAttribute(a.getKey(), a.getValue());
			}
			for (Map.Entry<String, Map<String, String>> sub : namedAttributes.getOrDefault(key, Map.of()).entrySet()) {
				// An empty element needs no end call; the attributes written next attach to it, so
				// writeEndElement below closes the key's element.
				w.writeEmptyElement("Sub");
				w.writeAttribute("Nam", sub.getKey());
				for (Map.Entry<String, String> a : sub.getValue().entrySet()) {
					w.writeAttribute(a.getKey(), a.getValue());
				}
			}
			w.writeEndElement();
			// close flushes the writer but leaves the StringWriter open, so its text can be read
			// after.
			w.close();
		} catch (XMLStreamException e) {
			// A StringWriter does no I/O, so only writer errors reach here, rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return out.toString();
	}
}
