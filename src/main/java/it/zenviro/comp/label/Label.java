/*
 * Holds the text, the linked TelbetixObject and the label style of a label component.
 */
package it.zenviro.comp.label;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Map;

public class Label extends BasicTelbetixUIComponent {


	private static final long serialVersionUID = 1L;

	@Override
	public ComponentType getComponentType() {
		return ComponentType.LAB;
	}
	
	private String testo;

	private TelbetixObject telbetixObject;

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}
	
	/**
	 * Looks up the inherited resolved attributes under SetupKey.LAB, so each call returns whatever
	 * the setup currently resolves.
	 */
	public Map<String, String> getLabelStyle() {
		return getResolvedAttributes(SetupKey.LAB);
	}
}
