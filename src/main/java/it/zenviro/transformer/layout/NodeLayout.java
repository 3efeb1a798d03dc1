package it.zenviro.transformer.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a layout tree, a section of a panel: its attributes (those of its layout element,
 * e.g. "Title" or "hasImage"), its size, how its children flow and the content it shows, such as
 * the boxes of an output panel or the field group of an input panel. A new node has no content,
 * no attributes and no children, and flows its children vertically.
 *
 * @param <T> the type of the content
 */
public class NodeLayout<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setContent; Layout root nodes read by FileToLayouts keep it null.
	 */
	private T content;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<NodeLayout<T>> children = new ArrayList<>();
	private boolean horizontal;
	/**
	 * Null until set; kept as text, never parsed here.
	 */
	private String dim;

	/**
	 * The content the node shows; null when it shows none.
	 */
	public T getContent() {
		return content;
	}

	public void setContent(T content) {
		this.content = content;
	}

	/**
	 * The live, mutable attributes by name, in insertion order.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * True when the children flow side by side, false when they stack.
	 */
	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	/**
	 * The live, mutable list of child nodes, in order.
	 */
	public List<NodeLayout<T>> getChildren() {
		return children;
	}

	/**
	 * The size of the node within its parent: a percentage such as "30%", or "Auto".
	 */
	public void setDim(String dim) {
		this.dim = dim;
	}

	/**
	 * The nodes without children below this one, depth first in child order; a node without
	 * children is its own only leaf. The list is new on each call.
	 */
	public List<NodeLayout<T>> getLeaves() {
		List<NodeLayout<T>> leaves = new ArrayList<>();
		if (children.isEmpty()) {
			leaves.add(this);
		} else {
			// Each level copies its children's lists into a new one, so every call walks the whole
			// subtree.
			children.forEach(child -> leaves.addAll(child.getLeaves()));
		}
		return leaves;
	}

	/**
	 * Tells a section with nested sections from a leaf; FileToLayouts reads the first child's Pos
	 * only when this is true.
	 */
	public boolean getHasChildren() {
		return !children.isEmpty();
	}
}
