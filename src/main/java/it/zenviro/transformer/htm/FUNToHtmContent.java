package it.zenviro.transformer.htm;

import static it.zenviro.transformer.table.FUNToTelbetixTable.readChildren;
import static it.zenviro.transformer.table.FUNToTelbetixTable.readMessages;
import static it.zenviro.transformer.table.FUNToTelbetixTable.skipElement;

import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.TelbetixEventReader;
import it.zenviro.transformer.ConversionException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

/**
 * Runs an extended-parameters FUN (eso_extended_parms: read, write or delete a text) and reads the
 * reply:
 *
 * <pre>
 * &lt;UiTelbetix&gt;
 *   &lt;Messages&gt;&lt;Message Livello="10" Testo="text"/&gt;...&lt;/Messages&gt;
 *   &lt;Data&gt;the stored text&lt;/Data&gt;
 * &lt;/UiTelbetix&gt;
 * </pre>
 *
 * Both sections are optional and in any order; other elements are skipped with all they contain.
 */
public class FUNToHtmContent {

	private Connection connection;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs the FUN on the connection and reads the reply: Data's text (null without Data, "" for an
	 * empty one) and the messages (several Messages sections add up).
	 *
	 * @throws it.zenviro.loocup.connector.TelbeTixException when the server cannot be reached or
	 *         fails
	 * @throws ConversionException when the reply is not well-formed XML, Data holds elements or a
	 *         Livello is missing or no integer
	 */
	public TelbetixHtm transform(String fun) {
		String xml = connection.prepareStatement(fun).executeToXMLString();
		List<TelbeTixMessage> messages = new ArrayList<>();
		// A one-element array so the lambda can assign Data; a repeated Data leaves the last one's
		// text.
		String[] data = new String[1];
		try {
			XMLEventReader reader = new TelbetixEventReader(new StringReader(xml));
			// nextTag moves to the root start element, skipping whitespace, comments and
			// processing instructions; a reply starting with other text throws here.
			reader.nextTag();
			readChildren(reader, el -> {
				switch (el.getName().getLocalPart()) {
				case "Messages" -> messages.addAll(readMessages(reader));
				// getElementText reads through Data's end tag and throws on a child element, which
				// becomes the ConversionException below.
				case "Data" -> data[0] = reader.getElementText();
				default -> skipElement(reader);
				}
			});
		} catch (XMLStreamException e) {
			// Wrapping keeps the checked XMLStreamException's message and cause while callers see
			// an unchecked exception.
			throw new ConversionException("Unreadable extended parameters reply: " + e.getMessage(), e);
		}
		return new TelbetixHtm(data[0], messages);
	}
}
