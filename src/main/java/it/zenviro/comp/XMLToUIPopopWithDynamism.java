/*
 * Builds a UIPopup by pulling StAX events from a reader positioned inside a UIPopup element. An
 * Oggetto start tag fills the popup's tree node. Each Target start tag becomes a Dynamism whose
 * source is the given component. The first closing UIPopup tag ends the loop, and all other tags
 * are skipped.
 */
package it.zenviro.comp;

import it.zenviro.dyn.Dynamism;
import it.zenviro.dyn.XMLToDynamism;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.transformer.tree.XMLToTelbetixTreeNode;

import java.io.Serializable;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XMLToUIPopopWithDynamism implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String OGGETTO_TAG_NAME = "Oggetto";
	public static final String UIPOPUP_TAG_NAME = "UIPopup";
	public static final String TARGET_TAG_NAME = "Target";

	public static UIPopup transform(XMLEventReader reader, TelbetixUIComponent comp) throws XMLStreamException
	{
		UIPopup uip = new UIPopup();
		// The node is created before the loop, so an Oggetto tag always has a node to fill, and
		// the popup still has a node even if no Oggetto tag appears.
		uip.setTelbetixTreeNode(new TelbetixTreeNode());

		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement())
			{
				StartElement el = event.asStartElement();
				String localPart = el.getName().getLocalPart();
				if (localPart.equals(OGGETTO_TAG_NAME))
				{
					XMLToTelbetixTreeNode.TELBETIX_TREE_NODE_TRANSFORMER.transform(el, uip.getTelbetixTreeNode());
				}
				else if (localPart.equals(TARGET_TAG_NAME))
				{
					Dynamism dyn = XMLToDynamism.transform(el);
					dyn.setSource(comp);
					uip.addDynamism(dyn);
				}
			}
			else if (event.isEndElement())
			{
				EndElement el = event.asEndElement();
				String localPart = el.getName().getLocalPart();
				// Breaking here leaves the reader just after the popup's end tag; without that
				// tag, the loop reads to the end of the stream.
				if (localPart.equals(UIPOPUP_TAG_NAME))
					break;
			}
		}
		return uip;
	}
}
