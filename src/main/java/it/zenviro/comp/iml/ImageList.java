package it.zenviro.comp.iml;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.img.Image;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.LinkedList;
import java.util.List;

/**
 * Component wrapper for Telbetix ASP Image List component.
 */

public class ImageList extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;
	
	
	private List<TelbetixTreeNode> nodes;
	private List<Image> images;

	/**
	 * @param telbetixObject telbetixObject to add to the image list
	 */
	public void addTelbetixObject(TelbetixObject telbetixObject) {
		// The list is created lazily, so getNodes stays null until the first object is added or
		// setNodes is called.
		if(getNodes()==null){
			nodes = new LinkedList<TelbetixTreeNode>();
		}
		TelbetixTreeNode node= new TelbetixTreeNode();
		node.setUserObject(telbetixObject);
		nodes.add(node);
		
	}

	/**
	 * @return gets the column attribute of image list.
	 */
	public Integer getColumnSize() {
		if (existsAndNotEmptyAttribute("Columns")) {
			// Throws NumberFormatException if the resolved Columns value is not an integer.
			return Integer.valueOf(getResolvedAttributeValue("Columns"));
		}
		return null;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.IML;
	}

	/**
	 * @return the images
	 */
	public List<Image> getImages() {
		return images;
	}

	/**
	 * @return the TelbetixTreeNodes
	 */
	public List<TelbetixTreeNode> getNodes() {
		return nodes;
	}

	/**
	 * @return the number of nodes
	 */
	public int getNodesSize() {
		// Throws NullPointerException when no node list exists yet.
		return nodes.size();
	}

	/**
	 * @return gets the PageSize attribute for paginator component
	 */
	public Integer getPageSize() {
		if (isPaginator()) {
			return Integer.valueOf(getResolvedAttributeValue("PageSize"));
		}
		return null;
	}

	/**
	 * @return Return the size of nodes if paginator not active or the PageSize attribute
	 */
	public Integer getRowNumber() {
		if (isPaginator()) {
			// With a paginator the row count is the page size, e.g. PageSize 10 with 25 nodes
			// gives 10; without it, all 25.
			return Integer.valueOf(getResolvedAttributeValue("PageSize"));
		}
		return getNodesSize();
	}

	/**
	 * @return gets the row attribute of image list.
	 */
	public Integer getRowSize() {
		if (existsAndNotEmptyAttribute("Rows")) {
			return Integer.valueOf(getResolvedAttributeValue("Rows"));
		}
		return null;
	}

	/**
	 * @return true if the image and the text are shown
	 */
	public boolean isBoth() {
		if (existsAndNotEmptyAttribute("ImageText")) {
			return getResolvedAttributeValue("ImageText").equalsIgnoreCase("Both");
		}
		return false;
	}
	
	/**
	 * @return true if the code is shown
	 */
	public boolean isCode() {
		if (existsAndNotEmptyAttribute("ImageText")) {
			return getResolvedAttributeValue("ImageText").equalsIgnoreCase("Code");
		}
		return false;
	}
	
	/**
	 * @return true if the paginator is active
	 */
	public boolean isPaginator() {
		return existsAndNotEmptyAttribute("PageSize");
	}

	/**
	 * @return true if the text is shown
	 */
	public boolean isText() {
		if (existsAndNotEmptyAttribute("ImageText")) {
			return getResolvedAttributeValue("ImageText").equalsIgnoreCase("Text");
		}
		// Text is the default when ImageText is missing or empty, whereas Both and Code default to
		// false.
		return true;
	}

	/**
	 * @param images images to set
	 */
	public void setImages(List<Image> images) {
		this.images = images;
	}

	/**
	 * @param nodes the TelbetixTreeNodes to set
	 */
	public void setNodes(List<TelbetixTreeNode> nodes) {
		this.nodes = nodes;
	}

}
