package it.zenviro.transformer.tree;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Reads tree nodes from &lt;Oggetto&gt; elements, whose attributes are named after the object's
 * members, for example:
 *
 * <pre>
 * &lt;Oggetto Tipo="J1" Parametro="KEY" Codice="F05" Testo="Refresh" Exec="F(EXB;CUST;LIST)" Leaf="Yes" I="VO;COD_VER;000119" Fun="F(TRE;CUST;CHILDREN)"/&gt;
 * </pre>
 *
 * Tipo, Parametro and Codice form the class and the code (missing ones are ""); Testo, Exec, Leaf
 * and I the text, exec, leaf flag and icon (missing ones stay null); Fun is the FUN that loads the
 * node's children.
 */
public class XMLToTelbetixTreeNode {

	/**
	 * The class holds no state, so this one instance serves every caller.
	 */
	public static final XMLToTelbetixTreeNode TELBETIX_TREE_NODE_TRANSFORMER = new XMLToTelbetixTreeNode();

	private XMLToTelbetixTreeNode() {
	}

	/**
	 * Adds a new child to node, built from the element: its object from the object attributes, its
	 * FUN from Fun and its debug info from all the element's attributes written as NAME="value"
	 * separated by blanks, in the order the parser gives them (not necessarily the document's).
	 * The node itself is not changed otherwise.
	 *
	 * @param el the Oggetto start element; only its attributes are read
	 * @param node the node that receives the child
	 */
	public void transform(StartElement el, TelbetixTreeNode node) {
		TelbetixObject so = new TelbetixObject(attribute(el, "Tipo"), attribute(el, "Parametro"),
				attribute(el, "Codice"));
		so.setTesto(attribute(el, "Testo"));
		so.setExec(attribute(el, "Exec"));
		so.setLeaf(attribute(el, "Leaf"));
		so.setI(attribute(el, "I"));
		TelbetixTreeNode child = new TelbetixTreeNode(so);
		child.fun = attribute(el, "Fun");
		StringBuilder debugInfo = new StringBuilder();
		for (Iterator<Attribute> it = el.getAttributes(); it.hasNext();) {
			Attribute a = it.next();
			// The blank goes only between entries; an element without attributes gives an empty
			// debug text.
			if (debugInfo.length() > 0) {
				debugInfo.append(' ');
			}
			// Values are the parsed ones, so "&quot;" in the source shows as a plain quote here.
			debugInfo.append(a.getName().getLocalPart()).append("=\"").append(a.getValue()).append('"');
		}
		child.debugInfo = debugInfo.toString();
		// Appended after node's existing children, so the order of the calls is the order of the
		// children.
		node.add(child);
	}

	private static String attribute(StartElement el, String name) {
		// A QName without namespace: only attributes with no namespace match; a missing one gives
		// null.
		Attribute attribute = el.getAttributeByName(new QName(name));
		return attribute == null ? null : attribute.getValue();
	}
}
