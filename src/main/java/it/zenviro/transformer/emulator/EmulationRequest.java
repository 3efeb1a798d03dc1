package it.zenviro.transformer.emulator;

import java.io.Serializable;

/**
 * A request to an emulator session held by a component: the session's stack and buffer, which
 * identify it when it is closed, and the component to notify afterwards.
 */
public class EmulationRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final, so a request stays as built; stack and buffer are stored unchecked,
	 * null included.
	 */
	private final String stack;

	private final String buffer;

	private final String notifyFromA;

	/**
	 * @param notifyFromA the id to notify when the session closes; may be null
	 */
	public EmulationRequest(String stack, String buffer, String notifyFromA) {
		this.stack = stack;
		this.buffer = buffer;
		this.notifyFromA = notifyFromA;
	}

	public String getStack() {
		return stack;
	}

	public String getBuffer() {
		return buffer;
	}

	/**
	 * @return the id to notify when the session closes, or null
	 */
	public String getNotifyFromA() {
		return notifyFromA;
	}
}
