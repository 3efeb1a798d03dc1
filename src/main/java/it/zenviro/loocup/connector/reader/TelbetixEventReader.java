package it.zenviro.loocup.connector.reader;

import java.io.Reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * The StAX event reader of a reply's text: every call goes to a reader the default XMLInputFactory
 * builds over the given text. DTDs are not read, so a reply cannot pull in external entities.
 */
public class TelbetixEventReader implements XMLEventReader {

	private final XMLEventReader wrapped;

	/**
	 * @param reader the XML text; it is read as events are asked for, and not closed here
	 * @throws XMLStreamException when the parser cannot start on the text
	 */
	public TelbetixEventReader(Reader reader) throws XMLStreamException {
		// A new factory per reader, so the property below does not touch readers made elsewhere.
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Must come before createXMLEventReader; a reader keeps the settings the factory had when
		// it was made.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		wrapped = factory.createXMLEventReader(reader);
	}

	@Override
	public XMLEvent nextEvent() throws XMLStreamException {
		return wrapped.nextEvent();
	}

	@Override
	public boolean hasNext() {
		return wrapped.hasNext();
	}

	@Override
	public Object next() {
		// Gives the same events as nextEvent, typed as Object for the Iterator contract.
		return wrapped.next();
	}

	@Override
	public XMLEvent peek() throws XMLStreamException {
		return wrapped.peek();
	}

	@Override
	public String getElementText() throws XMLStreamException {
		return wrapped.getElementText();
	}

	@Override
	public XMLEvent nextTag() throws XMLStreamException {
		return wrapped.nextTag();
	}

	@Override
	public Object getProperty(String name) {
		return wrapped.getProperty(name);
	}

	@Override
	public void close() throws XMLStreamException {
		// Frees the parser only; the Reader passed in stays open for the caller to close.
		wrapped.close();
	}
}
