/*
 * Wraps an image component around a TelbetixObject, whose exec and text supply the action and the
 * label, and an image URI that callers set. The stretch and zoom flags come from resolved
 * attributes compared with "Yes".
 */
package it.zenviro.comp.img;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * Component wrapper for Telbetix ASP Image component.
 */

public class Image extends BasicTelbetixUIComponent {
	private static final long serialVersionUID = 1L;
	
	private TelbetixObject telbetixObject;

	private String telbetixImageURI;


	public String getAction() {
		// Throws NullPointerException if no TelbetixObject has been set.
		return getTelbetixObject().getExec();
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.IMG;
	}
	
	public String getTelbetixImageURI() {
		return telbetixImageURI;
	}
	
	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public String getText() {
		// Like getAction, this needs setTelbetixObject to have been called first.
		return getTelbetixObject().getTesto();
	}
	
	public boolean isStretch() {
		// The comparison is case-sensitive, so "yes" yields false; isZoomable below behaves the
		// same way.
		return existsAndNotEmptyAttribute("Stretch") && "Yes".equals(getResolvedAttributeValue("Stretch"));
	}
	
	
	public boolean isZoomable() {
		return existsAndNotEmptyAttribute("Zoomable") && "Yes".equals(getResolvedAttributeValue("Zoomable"));
	}

	public void setTelbetixImageURI(String telbetixImageURI) {
		this.telbetixImageURI = telbetixImageURI;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}
}
