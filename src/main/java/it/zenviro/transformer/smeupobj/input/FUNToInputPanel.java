package it.zenviro.transformer.smeupobj.input;

import static it.zenviro.transformer.table.FUNToTelbetixTable.readChildren;
import static it.zenviro.transformer.table.FUNToTelbetixTable.readMessages;
import static it.zenviro.transformer.table.FUNToTelbetixTable.skipElement;

import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.TelbetixEventReader;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Runs a FUN of an input panel's update service (*SETUP, *INIT, *CHECK, *UPDATE) and applies the
 * server's answer to the form and to a new response. The answer is XML whose root
 * (&lt;UiTelbetix&gt;) holds these sections, each optional and in any order:
 *
 * <pre>
 * &lt;UiTelbetix&gt;
 *   &lt;Messages&gt;&lt;Message Livello="10" Testo="Record updated"/&gt;&lt;/Messages&gt;
 *   &lt;Form Insert="Yes" Update="Yes" Delete="Yes" InsertMode="No" DeleteMode="No" InitRow="Yes"
 *         AlwaysUpdate="No" Accepted="Yes" ReloadLayout="No"/&gt;
 *   &lt;Fields&gt;
 *     &lt;Field Name="NAME" Value="..." IO="B" Obb="Yes" Ctl=".." UseAs=".." ComboFun=".." AutoEnter="Yes"&gt;
 *       &lt;Message Livello="50" Testo="Name is required"/&gt;
 *       &lt;ComboValue Tipo=".." Parametro=".." Codice=".." Testo=".."/&gt;
 *     &lt;/Field&gt;
 *   &lt;/Fields&gt;
 * &lt;/UiTelbetix&gt;
 * </pre>
 *
 * Messages are added to the response's messages. Form's Insert, Update and Delete give the form's
 * permissions, InsertMode and DeleteMode its modes, InitRow and AlwaysUpdate its flags; Accepted
 * gives the response's update flag and ReloadLayout its reload flag. Each Field sets the form's
 * field of that Name: Value its value, the other attributes the field members of the same name.
 * Yes/No attributes are true only for "Yes" (in any case). An absent attribute leaves its member
 * as it was. A listed field's message becomes its &lt;Message&gt; (the last one when there are
 * several) or none, since the answer is the server's verdict on that field; its combo values
 * become its &lt;ComboValue&gt; objects (a missing Tipo, Parametro or Codice is "") when it has
 * any. Fields the form lacks, and elements the reader does not know, are skipped with all they
 * contain. The subclasses only name the operation; they all read the answer the same way.
 */
public abstract class FUNToInputPanel {

	private Connection connection;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs the FUN on the connection and applies the answer with {@link #read}.
	 *
	 * @throws it.zenviro.loocup.connector.TelbeTixException when the server cannot be reached or
	 *         fails
	 * @throws ConversionException when the answer cannot be read
	 */
	protected InputPanelResponse run(String fun, TelbetixForm form) {
		// setConnection must have been called first; with no connection this throws
		// NullPointerException.
		return read(connection.prepareStatement(fun).executeToXMLString(), form);
	}

	/**
	 * Applies an answer to the form and returns a new response whose debug info is the whole text.
	 * The form is changed as the answer is read, so an answer that breaks off midway leaves the
	 * changes read before the fault.
	 *
	 * @throws ConversionException when the text is not well-formed XML or a Livello is missing or
	 *         no integer
	 */
	static InputPanelResponse read(String xml, TelbetixForm form) {
		InputPanelResponse response = new InputPanelResponse();
		response.setDebugInfo(xml);
		try {
			XMLEventReader reader = new TelbetixEventReader(new StringReader(xml));
			// Moves to the root start element and skips whitespace and comments on the way. The
			// root's name is not checked; readChildren then walks its direct children.
			reader.nextTag();
			readChildren(reader, el -> {
				// Sections are matched on the local name alone, so a namespace prefix does not
				// matter.
				switch (el.getName().getLocalPart()) {
				// Messages are added, not replaced, so several Messages sections all add up.
				case "Messages" -> response.getMessages().addAll(readMessages(reader));
				case "Form" -> {
					set(el, "Insert", v -> form.setInsertEnabled(yes(v)));
					set(el, "Update", v -> form.setUpdateEnabled(yes(v)));
					set(el, "Delete", v -> form.setDeleteEnabled(yes(v)));
					set(el, "InsertMode", v -> form.setInInsertMode(yes(v)));
					set(el, "DeleteMode", v -> form.setInDeleteMode(yes(v)));
					set(el, "InitRow", v -> form.setInitRow(yes(v)));
					set(el, "AlwaysUpdate", v -> form.setAlwaysUpdate(yes(v)));
					set(el, "Accepted", v -> response.setUpdate(yes(v)));
					set(el, "ReloadLayout", v -> response.setReloadLayout(yes(v)));
					// Form is read from its attributes only. Its content is skipped so the reader
					// stands past its end tag before the next sibling.
					skipElement(reader);
				}
				// Each child of Fields goes to readField, which must consume it through its end
				// tag.
				case "Fields" -> readChildren(reader, field -> readField(reader, field, form));
				default -> skipElement(reader);
				}
			});
		} catch (XMLStreamException e) {
			// A bad Livello also ends here, because message() rethrows it as an
			// XMLStreamException.
			throw new ConversionException("Unreadable input panel answer: " + e.getMessage(), e);
		}
		return response;
	}

	/**
	 * Reads the child of Fields just started, through its end tag, into the form's field it names.
	 */
	private static void readField(XMLEventReader reader, StartElement el, TelbetixForm form) throws XMLStreamException {
		String name = attribute(el, "Name");
		// Only a Field element whose Name the form knows is applied. Another element, an unnamed
		// Field or an unknown name is skipped whole.
		InputField field = "Field".equals(el.getName().getLocalPart()) && name != null ? form.getInputFieldByName(name) : null;
		if (field == null) {
			skipElement(reader);
			return;
		}
		set(el, "Value", field::setValue);
		setAttributes(el, field);
		List<TelbetixObject> comboValues = new ArrayList<>();
		// A one-slot array lets the lambda store the message. A later Message overwrites an
		// earlier one.
		TelbeTixMessage[] message = new TelbeTixMessage[1];
		readChildren(reader, child -> {
			switch (child.getName().getLocalPart()) {
			case "Message" -> message[0] = message(child);
			case "ComboValue" -> {
				TelbetixObject value = new TelbetixObject(attribute(child, "Tipo"), attribute(child, "Parametro"),
						attribute(child, "Codice"));
				value.setTesto(attribute(child, "Testo"));
				comboValues.add(value);
			}
			default -> {
			}
			}
			// Every child, known or not, is skipped after its attributes are read, so nested
			// content never reaches this loop.
			skipElement(reader);
		});
		// This is set even when null, clearing a message left by an earlier answer: a listed field
		// without Message has no objection now.
		field.setMessage(message[0]);
		// An empty list would wipe the combo values the field already holds, so they are replaced
		// only when the answer lists some.
		if (!comboValues.isEmpty()) {
			field.setComboValues(comboValues);
		}
	}

	/**
	 * A message from a &lt;Message Livello="50" Testo="text"/&gt; element; a missing Testo gives a
	 * null text.
	 *
	 * @throws XMLStreamException when Livello is missing or no integer
	 */
	private static TelbeTixMessage message(StartElement el) throws XMLStreamException {
		String livello = attribute(el, "Livello");
		TelbeTixMessage message = new TelbeTixMessage();
		try {
			// Blanks around the number are allowed, so " 50 " gives 50. An absent Livello fails
			// like any non-integer.
			message.setLivello(Integer.parseInt(livello == null ? "" : livello.trim()));
		} catch (NumberFormatException e) {
			// The element's location goes into the error so the caller's message points at it.
			throw new XMLStreamException("Livello is not a number: " + livello, el.getLocation(), e);
		}
		message.setMessage(attribute(el, "Testo"));
		return message;
	}

	/**
	 * Sets the field members named by the element's attributes IO, Obb, Ctl, UseAs, ComboFun and
	 * AutoEnter (Yes/No); an absent attribute leaves its member as it was.
	 */
	static void setAttributes(StartElement el, InputField field) {
		set(el, "IO", field::setIO);
		set(el, "Obb", field::setObb);
		set(el, "Ctl", field::setCtl);
		set(el, "UseAs", field::setUseAs);
		set(el, "ComboFun", field::setComboFun);
		set(el, "AutoEnter", v -> field.setAutoEnter(yes(v)));
	}

	/**
	 * Hands the value of the element's attribute to the setter, when the attribute is present.
	 */
	static void set(StartElement el, String name, Consumer<String> setter) {
		// Null means the attribute is absent. An empty value is still passed to the setter.
		String value = attribute(el, name);
		if (value != null) {
			setter.accept(value);
		}
	}

	/**
	 * Only "Yes" in any case is true; "No", "true", "1" and "" are all false.
	 */
	private static boolean yes(String value) {
		return "Yes".equalsIgnoreCase(value);
	}

	private static String attribute(StartElement el, String name) {
		// The unqualified QName means an attribute written with a namespace prefix is not found.
		Attribute attribute = el.getAttributeByName(new QName(name));
		return attribute == null ? null : attribute.getValue();
	}
}
