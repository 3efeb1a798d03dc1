/*
 * UI component of type EDT that takes its text and action from a TelbetixObject and its messages
 * from an EDTData. Both must be set through the setters before getAction, getText or getMessages
 * run, because those getters dereference them directly.
 */
package it.zenviro.comp.edt;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.edt.EDTData;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;

public class EDT extends BasicTelbetixUIComponent {
	private static final long serialVersionUID = 1L;

	private EDTData  data;

	private TelbetixObject telbetixObject;
	
	@Override
	public ComponentType getComponentType() {
		return ComponentType.EDT;
	}

	/**
	 * The action is the object's exec value. This throws NullPointerException if setTelbetixObject
	 * was never called.
	 */
	public String getAction() {

		return getTelbetixObject().getExec();

	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public String getText() {
		return getTelbetixObject().getTesto();
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public EDTData getData() {
		return data;
	}

	public void setData(EDTData data) {
		this.data = data;
	}

	/**
	 * Delegates to the data's message list, so setData must come first.
	 */
	@Override
	public List<TelbeTixMessage> getMessages() {
		return getData().getMessages();
	}
}
