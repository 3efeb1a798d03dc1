/*
 * Backs an output component that holds a data table and a list of node layouts, and reads its
 * Cols, Dec, Layout and LayoutInline settings through the inherited attribute lookups. The first
 * layout in the list acts as the default and decides the HTML class the panel renders with. It
 * keeps no styles of its own, so style resolution relies on the ancestor chain built by
 * getStylesContainerAncestors.
 */
package it.zenviro.comp.out;

import com.telbetix.util.BoxExbUtil;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.StylesContainer;
import it.zenviro.transformer.box.BoxObject;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OutputPanel extends BasicTelbetixUIComponent implements StylesContainer {
	private static final long serialVersionUID = 1L;
	private static final String COLS = "Cols";
	private static final String DEC = "Dec";
	private static final String LAYOUT = "Layout";
	private static final String LAYOUT_INLINE = "LayoutInline";
	
	private TelbetixTable data;
	private List<NodeLayout<LinkedList<BoxObject>>> layouts;
	private String layoutDebug;
	
	public String buttonIcon(TelbetixObject so) {
		return BoxExbUtil.buttonIcon(so);
	}
	
	@Override
	public String getClassId() {
		// Builds a class selector with a trailing space: a normalized id of abc yields ".abc ".
		return "." + getNormId() + " ";
	}
	
	public String getCols() {
		return getResolvedAttributeValue(COLS);
	} 
	
	@Override
	public ComponentType getComponentType() {
		return ComponentType.OUT;
	}
	
	public TelbetixTable getData() {
		return data;
	}
	
	public String getDecode() {
		return getResolvedAttributeValue(DEC);
	} 
	
	public NodeLayout<LinkedList<BoxObject>> getDefaultLayout() {
		// The first layout is the default; yields null when layouts was never set or is empty.
		return layouts != null && layouts.size() > 0 ? layouts.get(0) : null;
	}
	
	public String getHtmlClass() {
		String cls = "";
		NodeLayout<LinkedList<BoxObject>> defaultLayout = getDefaultLayout();
		// No default layout, or one without children, gives "lastContainer"; otherwise a
		// horizontal layout gives "wrapper flex-rows" and any other gives "wrapper flex-cols".
		if(defaultLayout == null || !defaultLayout.getHasChildren()) 
			cls = "lastContainer";
		else 
			cls = "wrapper " + (defaultLayout.isHorizontal() ? "flex-rows" : "flex-cols");
		return cls;
	}
	
	public String getLayoutDebug() {
		return layoutDebug;
	}
	
	public String getLayoutName() {
		return getResolvedAttributeValue(LAYOUT);
	}
	
	public List<NodeLayout<LinkedList<BoxObject>>> getLayouts() {
		return layouts;
	}
	
	public Map<String,TelbetixObject> getFirstRow() {
		// Returns null, not an empty map, when there is no table or it has no rows.
		if(getData() == null || getData().getRows().isEmpty())
			return null;
		return getData().getRows().get(0);
	}

	@Override
	public Map<String, Map<String, String>> getStyles() {
		return null;
	}

	@Override
	public List<StylesContainer> getStylesContainerAncestors() {
		List<StylesContainer> ancestorsStyleComponents = new LinkedList<>();
		// Climbs from this component's section to its parent component, then from each component's
		// section to its parent, stopping at the first missing section or parent; only
		// StylesContainer components are kept, nearest first.
		for (TelbetixUIComponent component = getSection() != null ? getSection().getParentComponent() : null; component != null; component = (component.getSection() != null ? component.getSection().getParentComponent() : null)) {
			if (component instanceof StylesContainer)
				ancestorsStyleComponents.add((StylesContainer)component);
		}
		
		// The webup component is always appended last, after every ancestor.
		ancestorsStyleComponents.add(getWebup());
		
		return ancestorsStyleComponents;
	}
	
	public boolean hasCols() {
		return existsAndNotEmptyAttribute(COLS);
	} 
	
	public boolean hasDecode() {
		return existsAndNotEmptyAttribute(DEC);
	} 
	
	public boolean hasLayout() {
		return existsAndNotEmptyAttribute(LAYOUT);
	}
	
	public boolean hasLayoutInline() {
		return existsAndNotEmptyAttribute(LAYOUT_INLINE);
	}
	
	public void setData(TelbetixTable data) {
		this.data = data;
	}
	
	public void setLayoutDebug(String layoutDebug) {
		this.layoutDebug = layoutDebug;
	}
	
	public void setLayouts(List<NodeLayout<LinkedList<BoxObject>>> layouts) {
		this.layouts = layouts;
	}
	
	@Override
	public void setStyles(Map<String, Map<String, String>> styles) {}
}
