package com.telbetix.util;

import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.InputPanelRequest;

import java.io.StringWriter;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the XML the update services of forms read.
 */
public final class TelbetixToXMLUtils {

    private TelbetixToXMLUtils() {
    }

    /**
     * The request as XML, without an XML declaration and without whitespace between elements
     * (indented here for reading):
     *
     * <pre>
     * &lt;Request Operation="V" Index="1"&gt;
     *   &lt;Before&gt;&lt;Field Name="NAME" Value="old" AutoEnter="Yes"/&gt;...&lt;/Before&gt;
     *   &lt;After&gt;&lt;Field Name="NAME" Value="new" AutoEnter="Yes"/&gt;...&lt;/After&gt;
     * &lt;/Request&gt;
     * </pre>
     *
     * Operation is "I" (insert), "A" (delete) or "V" (update); AutoEnter is "Yes" or "No".
     * Values are written as given (the callers have already bracket-encoded them) and
     * XML-escaped; an attribute whose value is null is left out.
     *
     * @throws XMLStreamException when the XML cannot be written
     */
    public static String requestToTelbetixXML(InputPanelRequest request) throws XMLStreamException {
        StringWriter out = new StringWriter();
        // A new factory on every call, so each call has its own writer.
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        // No writeStartDocument, so the output has no XML declaration.
        w.writeStartElement("Request");
        writeAttribute(w, "Operation", request.getOperation());
        // Index is always written; only null attributes are dropped.
        writeAttribute(w, "Index", String.valueOf(request.getIndex()));
        writeFields(w, "Before", request.getBefore());
        writeFields(w, "After", request.getAfter());
        // Closes Request, after both field lists.
        w.writeEndElement();
        w.close();
        return out.toString();
    }

    private static void writeFields(XMLStreamWriter w, String element, List<InputField> fields) throws XMLStreamException {
        w.writeStartElement(element);
        // An empty list still writes the element, as "<Before></Before>".
        for (InputField field : fields) {
            // An empty element takes its attributes only until the next element starts, so the
            // attribute calls must follow right away.
            w.writeEmptyElement("Field");
            writeAttribute(w, "Name", field.getName());
            writeAttribute(w, "Value", field.getValue());
            // Checked before unboxing; a null AutoEnter is left out.
            if (field.getAutoEnter() != null) {
                w.writeAttribute("AutoEnter", field.getAutoEnter() ? "Yes" : "No");
            }
        }
        w.writeEndElement();
    }

    private static void writeAttribute(XMLStreamWriter w, String name, String value) throws XMLStreamException {
        if (value != null) {
            w.writeAttribute(name, value);
        }
    }
}
