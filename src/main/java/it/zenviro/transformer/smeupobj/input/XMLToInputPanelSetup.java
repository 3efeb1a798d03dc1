package it.zenviro.transformer.smeupobj.input;

import static it.zenviro.transformer.smeupobj.input.FUNToInputPanel.set;
import static it.zenviro.transformer.smeupobj.input.FUNToInputPanel.setAttributes;
import static it.zenviro.transformer.table.FUNToTelbetixTable.readChildren;
import static it.zenviro.transformer.table.FUNToTelbetixTable.skipElement;

import it.zenviro.loocup.connector.reader.TelbetixEventReader;
import it.zenviro.transformer.table.form.TelbetixForm;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;

/**
 * Completes the fields of a form from the EXU setup of its data, the element Setup.getSetupAsXML
 * writes:
 *
 * <pre>
 * &lt;EXU ...&gt;&lt;Sub Nam="NAME" IO="B" Obb="Yes" Testo="Name" GraphComp="Eso" Ext="EsoAtt(NOTE)"/&gt;...&lt;/EXU&gt;
 * </pre>
 */
public class XMLToInputPanelSetup {

	private XMLToInputPanelSetup() {
	}

	/**
	 * Reads the document through the end of its root element (the root's own attributes are not
	 * read). Each &lt;Sub&gt; child sets, on the form's field named by its Nam, the members named
	 * by its attributes IO, Obb, Ctl, UseAs, ComboFun and AutoEnter (Yes/No); on a field of a table
	 * form also Testo (the label), GraphComp and Ext (the extension). An absent attribute leaves
	 * its member as it was; a Sub without Nam or naming a field the form lacks, and other children,
	 * are skipped.
	 *
	 * @param reader a reader at the start of the document
	 * @throws XMLStreamException when the text is not well-formed XML
	 */
	public static void completeForm(TelbetixEventReader reader, TelbetixForm form) throws XMLStreamException {
		// This moves to the root's start tag, past the prolog and whitespace. The next events are
		// then the root's children.
		reader.nextTag();
		readChildren(reader, sub -> {
			Attribute name = sub.getAttributeByName(new QName("Nam"));
			InputField field = "Sub".equals(sub.getName().getLocalPart()) && name != null
					? form.getInputFieldByName(name.getValue()) : null;
			if (field != null) {
				setAttributes(sub, field);
			}
			// instanceof is false for a null field, so a skipped Sub never reaches these setters.
			if (field instanceof InputFieldTelbetixTable tableField) {
				set(sub, "Testo", tableField::setTesto);
				set(sub, "GraphComp", tableField::setGraphComp);
				set(sub, "Ext", tableField::setExtension);
			}
			// Every child is read through its end tag, used or not, because readChildren stops at
			// the first end element it meets.
			skipElement(reader);
		});
	}
}
