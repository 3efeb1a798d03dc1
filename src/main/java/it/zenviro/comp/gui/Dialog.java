package it.zenviro.comp.gui;

import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A dialog open over the webup, showing one component at a time. Showing a new component keeps
 * the one shown before in the dialog's history, so the dialog can step back to it.
 */
public class Dialog implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixUIComponent component;

	/**
	 * Newest first: push adds at the head, so the component shown just before is on top.
	 */
	private final Deque<TelbetixUIComponent> history = new ArrayDeque<>();

	/**
	 * @return the component the dialog shows, or null before the first one is set
	 */
	public TelbetixUIComponent getComponent() {
		return component;
	}

	/**
	 * Shows the component in the dialog; the component shown until now, if any, goes onto the
	 * history.
	 */
	public void setComponent(TelbetixUIComponent component) {
		// ArrayDeque rejects null elements, so nothing is pushed when no component was shown;
		// setting null later shows nothing and keeps the history.
		if (this.component != null) {
			history.push(this.component);
		}
		this.component = component;
	}

	/**
	 * @return true when the dialog showed another component before the current one, so closing
	 *         it steps back instead of closing the dialog
	 */
	public boolean hasDialogHistory() {
		return !history.isEmpty();
	}
}
