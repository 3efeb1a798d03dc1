/*
 * Holds the content of an HTML component, plus flags that say whether that content is a link or a
 * document. It also reads the button options of the component from resolved attributes. setData
 * records the first non-null value it receives in oldData, and isModified reports whether that has
 * happened. The button description and icon are read only when OnlyButton resolves to "Yes", in
 * any case; otherwise they fall back to defaults.
 */
package it.zenviro.comp.htm;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;

/**
 * Component wrapper for Telbetix ASP Html component.
 */
public class Htm extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * true if data is a link
	 */
	private boolean link;
	
	/**
	 * true if data is an html document
	 */
	private boolean htmlDocument;
	
	private String data;
	/**
	 * Stays null until setData receives a non-null value, then keeps that first value:
	 * setData("a") followed by setData("b") leaves "a" here.
	 */
	private String oldData = null;
	
	public String getButtonDescr(){
		if(this.hasButtonDescr()){
			return this.getResolvedAttributeValue("ButtonDescr");
		}
		return "";
	}
	
	public String getButtonIcon(){
		if(this.hasButtonIcon()){
			return this.getResolvedAttributeValue("ButtonIcon");
		}
		// Fallback returned when OnlyButton is not "Yes" or ButtonIcon is missing or empty.
		return "VO;COD_VER;000119";
	}
	
	@Override
	public ComponentType getComponentType() {
		return ComponentType.HTM;
	}

	public String getData() {		
		// Only the returned copy is trimmed; the stored value keeps its surrounding whitespace.
		return null == data ? null : data.trim();
	}

	public String getOldData() {
		return oldData;
	}

	public boolean hasButtonDescr() {
		return this.isOnlyButton()
				&& existsAndNotEmptyAttribute("ButtonDescr");
	}
	
	public boolean hasButtonIcon() {
		return this.isOnlyButton()
				&& existsAndNotEmptyAttribute("ButtonIcon");
	}

	public boolean hasDocument() {
		return htmlDocument;
	}

	public boolean hasLink() {
		return link;
	}

	public boolean isModified() {
		// True from the first non-null setData onward, even if later calls restore the same value.
		return (oldData != null);
	}

	public boolean isOnlyButton() {
		return existsAndNotEmptyAttribute("OnlyButton")
				&& "Yes".equalsIgnoreCase(this
						.getResolvedAttributeValue("OnlyButton"));
	}
	
	public void setData(String data) {
		this.data = data;		
		// remembers the first value set
		if(oldData == null)
			oldData = data;
	}

	public void setHasDocument(boolean document) {
		this.htmlDocument = document;
	}

	public void setHasLink(boolean link) {
		this.link = link;
	}
}
