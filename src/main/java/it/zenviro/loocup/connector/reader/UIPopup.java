package it.zenviro.loocup.connector.reader;

import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The popup menu of a component, read from a reply: a tree of objects (the menu entries, among
 * them the J1;KEY buttons) and the dynamisms its entries trigger.
 */
public class UIPopup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setTelbetixTreeNode is called.
	 */
	private TelbetixTreeNode telbetixTreeNode;

	private final List<Dynamism> dynamisms = new LinkedList<>();

	/**
	 * @return the root node, whose children are the popup's entries
	 */
	public TelbetixTreeNode getTelbetixTreeNode() {
		return telbetixTreeNode;
	}

	public void setTelbetixTreeNode(TelbetixTreeNode telbetixTreeNode) {
		// The node is stored as given, not copied, so later changes to it show in this popup.
		this.telbetixTreeNode = telbetixTreeNode;
	}

	/**
	 * Appends the dynamism as it is; its source is not changed.
	 */
	public void addDynamism(Dynamism dynamism) {
		dynamisms.add(dynamism);
	}

	/**
	 * @return the dynamisms in the order they were added; the list is live
	 */
	public List<Dynamism> getDynamisms() {
		return dynamisms;
	}
}
