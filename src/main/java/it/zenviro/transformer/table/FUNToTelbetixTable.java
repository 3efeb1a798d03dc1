package it.zenviro.transformer.table;

import it.zenviro.comp.XMLToUIPopopWithDynamism;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.TelbetixEventReader;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Runs a FUN and reads the server's reply into a {@link TelbetixTableImpl}. A reply is XML whose
 * root (&lt;UiTelbetix&gt;) holds these sections, each optional and in any order:
 *
 * <pre>
 * &lt;UiTelbetix&gt;
 *   &lt;Service TSep="." DSep=","/&gt;
 *   &lt;Messages&gt;&lt;Message Livello="10" Testo="Saved"/&gt;...&lt;/Messages&gt;
 *   &lt;Variables&gt;NAME(VALUE) NAME2(VALUE2)&lt;/Variables&gt;
 *   &lt;Setup&gt;&lt;EXB Rows="10"&gt;&lt;Sub Nam="S1" Color="R"/&gt;&lt;/EXB&gt;...&lt;/Setup&gt;
 *   &lt;UIPopup&gt;&lt;Oggetto Tipo="J1" .../&gt;&lt;Target Event="Click" .../&gt;&lt;/UIPopup&gt;
 *   &lt;Griglia&gt;&lt;Colonna Code="A" Text="Amount" Ogg="NR" .../&gt;...&lt;/Griglia&gt;
 *   &lt;Righe&gt;&lt;Riga&gt;&lt;Cella Code="A" Tipo="NR" Parametro="" Codice="-12.5"/&gt;...&lt;/Riga&gt;...&lt;/Righe&gt;
 * &lt;/UiTelbetix&gt;
 * </pre>
 *
 * Service gives the grouping (TSep) and decimal (DSep) separators of the numbers; Messages the
 * messages for the user with their level; Variables an assignment list; Setup one element per
 * SetupKey (the form {@link Setup#getSetupAsXML} writes); UIPopup the popup, read by
 * {@link XMLToUIPopopWithDynamism}; Griglia and Righe the columns and rows, in the form
 * {@link TelbetixTable#getGrid()} writes. Elements the reader does not know are skipped with all
 * they contain. Each public static method reads one section, so that the readers of other reply
 * forms can share them.
 */
public class FUNToTelbetixTable {

	private Connection connection;

	public FUNToTelbetixTable() {
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs the FUN on the connection and reads the reply with {@link #readTable}.
	 *
	 * @throws it.zenviro.loocup.connector.TelbeTixException when the server cannot be reached or
	 *         fails
	 * @throws ConversionException when the reply cannot be read
	 */
	public TelbetixTable transform(String fun) {
		// setConnection must come first, since a null connection throws here.
		return readTable(connection.prepareStatement(fun).executeToXMLString());
	}

	/**
	 * Reads a reply into a new table whose debug info is the whole text. The rows are added with
	 * addRow only after every section is read, so they are completed against the columns wherever
	 * Griglia stands, and then every cell of the table (the rowKey too) takes the Service
	 * separators. Sections the reply lacks leave setup, messages, variables and popup null.
	 *
	 * @throws ConversionException when the text is not well-formed XML or a section breaks its
	 *         form, for example a Livello that is no integer
	 */
	static TelbetixTableImpl readTable(String xml) {
		TelbetixTableImpl table = new TelbetixTableImpl();
		table.debugInfo = xml;
		List<Map<String, TelbetixObject>> rows = new ArrayList<>();
		StartElement service = null;
		try {
			XMLEventReader reader = new TelbetixEventReader(new StringReader(xml));
			// This positions the reader on the root's start tag, so the loop below reads its
			// children and ends at its end tag.
			reader.nextTag();
			// The first end element met is the root's only because each case reads its section
			// through that section's end tag.
			for (XMLEvent event = reader.nextEvent(); !event.isEndElement(); event = reader.nextEvent()) {
				if (!event.isStartElement()) {
					continue;
				}
				StartElement el = event.asStartElement();
				switch (el.getName().getLocalPart()) {
				case "Service" -> {
					// Service is kept and applied after the rows are added, since it may come
					// before Righe. addRow also makes rowKey and empty cells that need the
					// separators.
					service = el;
					skipElement(reader);
				}
				case "Messages" -> table.messages = readMessages(reader);
				case "Variables" -> table.variables = readVariables(reader);
				case "Setup" -> table.setup = readSetup(reader);
				case XMLToUIPopopWithDynamism.UIPOPUP_TAG_NAME -> table.uiPopup = XMLToUIPopopWithDynamism.transform(reader, null);
				// A repeated column code replaces the earlier column, and a second Griglia adds to
				// the first.
				case "Griglia" -> readColumns(reader).forEach(c -> table.getColumnsMap().put(c.getCode(), c));
				// Rows from several Righe sections are gathered in document order.
				case "Righe" -> rows.addAll(readRows(reader));
				default -> skipElement(reader);
				}
			}
		} catch (XMLStreamException e) {
			throw new ConversionException("Unreadable reply: " + e.getMessage(), e);
		}
		// Rows are added after the loop, so every column is known even when Righe comes before
		// Griglia.
		rows.forEach(table::addRow);
		if (service != null) {
			applySeparators(service,
					table.getRows().stream().flatMap(r -> r.values().stream()).collect(Collectors.toList()));
		}
		return table;
	}

	/**
	 * Reads the Messages section just started, through its end tag: one message per
	 * &lt;Message Livello="10" Testo="text"/&gt; child, in order; a missing Testo gives a null text.
	 *
	 * @throws XMLStreamException also when a Livello is missing or no integer
	 */
	public static List<TelbeTixMessage> readMessages(XMLEventReader reader) throws XMLStreamException {
		List<TelbeTixMessage> messages = new ArrayList<>();
		readChildren(reader, el -> {
			if ("Message".equals(el.getName().getLocalPart())) {
				TelbeTixMessage message = new TelbeTixMessage();
				String livello = attribute(el, "Livello");
				try {
					// A missing Livello is parsed as "" and fails like any non-integer. The trim
					// accepts " 10 ".
					message.setLivello(Integer.parseInt(livello == null ? "" : livello.trim()));
				} catch (NumberFormatException e) {
					// The error is rethrown as XMLStreamException so that readTable turns every
					// bad reply into one ConversionException, with the element's location.
					throw new XMLStreamException("Livello is not a number: " + livello, el.getLocation(), e);
				}
				message.setMessage(attribute(el, "Testo"));
				messages.add(message);
			}
			skipElement(reader);
		});
		return messages;
	}

	/**
	 * Reads the Variables section just started, through its end tag: its text, an assignment list
	 * such as "NAME(VALUE) NAME2(VALUE2)"; an empty element gives "".
	 */
	public static String readVariables(XMLEventReader reader) throws XMLStreamException {
		// getElementText reads through the end tag. It throws XMLStreamException when the element
		// holds child elements.
		return reader.getElementText();
	}

	/**
	 * Reads the Setup section just started, through its end tag. Each child named after a SetupKey
	 * gives its attributes to {@link Setup#getAttributes(SetupKey)} (the key is present even with
	 * none), and each of its &lt;Sub Nam="name" .../&gt; children the other attributes to
	 * {@link Setup#getAttributes(SetupKey, String)}. Children named after no key, and Sub elements
	 * without Nam, are skipped.
	 */
	public static Setup readSetup(XMLEventReader reader) throws XMLStreamException {
		Setup setup = new Setup();
		readChildren(reader, section -> {
			// The child's name must match the enum constant exactly, case included.
			SetupKey key = Arrays.stream(SetupKey.values())
					.filter(k -> k.name().equals(section.getName().getLocalPart())).findFirst().orElse(null);
			if (key == null) {
				skipElement(reader);
				// Only this path skips. The nested readChildren below already reads the section
				// through its end tag.
				return;
			}
			putAttributes(section, setup.getAttributes(key));
			readChildren(reader, sub -> {
				String name = attribute(sub, "Nam");
				if ("Sub".equals(sub.getName().getLocalPart()) && name != null) {
					Map<String, String> attributes = setup.getAttributes(key, name);
					putAttributes(sub, attributes);
					// Nam names the map itself, so it is not kept as an attribute.
					attributes.remove("Nam");
				}
				skipElement(reader);
			});
		});
		return setup;
	}

	/**
	 * Reads the Griglia section just started, through its end tag: one column per &lt;Colonna&gt;
	 * child, in order, from its attributes Code, Text, Ogg, Lun, IO, Fill and Formula; a missing
	 * attribute leaves that member null.
	 */
	public static List<Column> readColumns(XMLEventReader reader) throws XMLStreamException {
		List<Column> columns = new ArrayList<>();
		readChildren(reader, el -> {
			if ("Colonna".equals(el.getName().getLocalPart())) {
				Column column = new Column(attribute(el, "Code"));
				column.setText(attribute(el, "Text"));
				column.setOgg(attribute(el, "Ogg"));
				column.setLun(attribute(el, "Lun"));
				column.setIO(attribute(el, "IO"));
				column.setFill(attribute(el, "Fill"));
				column.setFormula(attribute(el, "Formula"));
				columns.add(column);
			}
			skipElement(reader);
		});
		return columns;
	}

	/**
	 * Reads the Righe section just started, through its end tag: one row per &lt;Riga&gt; child, in
	 * order, holding under each &lt;Cella&gt;'s Code the object built from its Tipo, Parametro and
	 * Codice (each "" when missing) with Testo as its text (null when missing). The rows are not
	 * completed and carry no rowKey: a table's addRow does that.
	 */
	public static List<Map<String, TelbetixObject>> readRows(XMLEventReader reader) throws XMLStreamException {
		List<Map<String, TelbetixObject>> rows = new ArrayList<>();
		readChildren(reader, riga -> {
			if (!"Riga".equals(riga.getName().getLocalPart())) {
				skipElement(reader);
				return;
			}
			Map<String, TelbetixObject> row = new LinkedHashMap<>();
			readChildren(reader, cella -> {
				if ("Cella".equals(cella.getName().getLocalPart())) {
					TelbetixObject cell = new TelbetixObject(attribute(cella, "Tipo"), attribute(cella, "Parametro"),
							attribute(cella, "Codice"));
					cell.setTesto(attribute(cella, "Testo"));
					// LinkedHashMap keeps the order of first appearance. A repeated Code replaces
					// the earlier cell in that same place, and a Cella without Code is stored
					// under null.
					row.put(attribute(cella, "Code"), cell);
				}
				skipElement(reader);
			});
			// A Riga with no Cella still gives an empty row.
			rows.add(row);
		});
		return rows;
	}

	/**
	 * Gives each object the separators of a &lt;Service TSep="." DSep=","/&gt; element: TSep as
	 * grouping and DSep as decimal separator. A missing attribute leaves that separator as it was.
	 */
	public static void applySeparators(StartElement service, Collection<TelbetixObject> objects) {
		String grouping = attribute(service, "TSep");
		String decimal = attribute(service, "DSep");
		for (TelbetixObject object : objects) {
			// Each separator is written only when its attribute is present, so a Service with only
			// DSep keeps the objects' grouping separator.
			if (grouping != null) {
				object.setGroupingSeparator(grouping);
			}
			if (decimal != null) {
				object.setDecimalSeparator(decimal);
			}
		}
	}

	/**
	 * Reads the rest of the element just started, through its end tag, whatever it contains.
	 */
	public static void skipElement(XMLEventReader reader) throws XMLStreamException {
		// Depth starts at 1 because the start tag is already read. Nested elements raise it, so
		// only the matching end tag ends the loop.
		for (int depth = 1; depth > 0;) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement()) {
				depth++;
			} else if (event.isEndElement()) {
				depth--;
			}
		}
	}

	/**
	 * Reads the content of the element just started, through its end tag, handing the start of each
	 * child element to the handler, which must read that child through its own end tag (with
	 * {@link #skipElement} when nothing more of it is wanted). Text and comments between the
	 * children are ignored.
	 */
	public static void readChildren(XMLEventReader reader, ChildReader handler) throws XMLStreamException {
		for (XMLEvent event = reader.nextEvent(); !event.isEndElement(); event = reader.nextEvent()) {
			// Only start elements reach the handler, so text, comments and processing instructions
			// between children are dropped.
			if (event.isStartElement()) {
				handler.read(event.asStartElement());
			}
		}
	}

	/**
	 * Reads one child element of a section, see {@link FUNToTelbetixTable#readChildren}.
	 */
	@FunctionalInterface
	public interface ChildReader {
		void read(StartElement child) throws XMLStreamException;
	}

	private static void putAttributes(StartElement el, Map<String, String> attributes) {
		for (Iterator<Attribute> it = el.getAttributes(); it.hasNext();) {
			Attribute a = it.next();
			// Only the local part is kept, so prefixed names lose their prefix. A repeated local
			// name keeps the last value.
			attributes.put(a.getName().getLocalPart(), a.getValue());
		}
	}

	private static String attribute(StartElement el, String name) {
		// A QName without namespace matches only attributes without a namespace.
		Attribute attribute = el.getAttributeByName(new QName(name));
		return attribute == null ? null : attribute.getValue();
	}
}
