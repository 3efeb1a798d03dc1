package it.zenviro.transformer.tree;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree of objects, such as a popup menu or a field's list of values: an object, the
 * child nodes, the FUN that loads the children, and the debug text it was read from.
 */
public class TelbetixTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixObject userObject;

	/**
	 * Final and created here, so a node always has a list, empty when nothing was added.
	 */
	private final List<TelbetixTreeNode> children = new ArrayList<>();

	/**
	 * Package-private with no setters: only code of this package, such as XMLToTelbetixTreeNode,
	 * sets them; null otherwise.
	 */
	String fun;

	String debugInfo;

	/**
	 * A node with no object and no children, e.g. a root.
	 */
	public TelbetixTreeNode() {
	}

	public TelbetixTreeNode(TelbetixObject userObject) {
		this.userObject = userObject;
	}

	/**
	 * Appends the child after the existing ones.
	 */
	public void add(TelbetixTreeNode child) {
		// A null child or one already present is appended as well.
		children.add(child);
	}

	/**
	 * @return the children in order, never null; the list is live
	 */
	public List<TelbetixTreeNode> getChildren() {
		return children;
	}

	/**
	 * @return the node's object, or null for a node without one
	 */
	public TelbetixObject getUserObject() {
		return userObject;
	}

	public void setUserObject(TelbetixObject userObject) {
		this.userObject = userObject;
	}

	/**
	 * @return the FUN that loads this node's children, or null
	 */
	public String getFun() {
		return fun;
	}

	/**
	 * @return the text the node was read from, or null
	 */
	public String getDebugInfo() {
		return debugInfo;
	}
}
