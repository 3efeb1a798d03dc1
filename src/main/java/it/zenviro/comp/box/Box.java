package it.zenviro.comp.box;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.LayoutContainer;
import it.zenviro.transformer.box.BoxObject;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.LinkedList;
import java.util.List;

/**
 * The box component (BOX): a table shown through a layout, each section of which shows some of
 * the table's columns. The layout is named by the BOX "Layout" attribute or written inline in
 * "LayoutInline".
 */
public class Box extends BasicTelbetixUIComponent implements LayoutContainer {

	/**
	 * Changing this makes boxes serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the box is loaded.
	 */
	private TelbetixTable data;
	/**
	 * The first entry is the default layout; null when none could be read.
	 */
	private List<NodeLayout<LinkedList<BoxObject>>> layouts;
	private String layoutDebug;

	@Override
	public ComponentType getComponentType() {
		return ComponentType.BOX;
	}

	/**
	 * @return the table the box shows, or null before it is loaded
	 */
	public TelbetixTable getData() {
		return data;
	}

	public void setData(TelbetixTable data) {
		this.data = data;
	}

	/**
	 * @return the layouts bound to the data, the first being the default; null when none could be
	 *         read
	 */
	public List<NodeLayout<LinkedList<BoxObject>>> getLayouts() {
		return layouts;
	}

	/**
	 * @param layouts the layouts bound to the data, the first being the default; null when none
	 *        could be read
	 */
	public void setLayouts(List<NodeLayout<LinkedList<BoxObject>>> layouts) {
		this.layouts = layouts;
	}

	@Override
	public String getLayoutDebug() {
		return layoutDebug;
	}

	@Override
	public void setLayoutDebug(String layoutDebug) {
		this.layoutDebug = layoutDebug;
	}
}
