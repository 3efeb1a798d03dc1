package it.zenviro.transformer.table.form;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a call to an input service: whether the server accepted the update, whether the
 * form's layout must be reloaded, the messages for the user (a live list, empty at first) and the
 * reply itself for debugging.
 */
public class InputPanelResponse {

	private String debugInfo;
	/**
	 * Both flags are false until set.
	 */
	private boolean reloadLayout;
	private boolean update;
	/**
	 * Final and created here, so getMessages never returns null; callers add the messages to it
	 * directly.
	 */
	private final List<TelbeTixMessage> messages = new ArrayList<>();

	/**
	 * The server's reply text; null until set.
	 */
	public String getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	public boolean isReloadLayout() {
		return reloadLayout;
	}

	public void setReloadLayout(boolean reloadLayout) {
		this.reloadLayout = reloadLayout;
	}

	/**
	 * True when the server accepted the values, which then become the fields' old values.
	 */
	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	/**
	 * The flags and the number of messages, e.g.
	 * "InputPanelResponse{update=true, reloadLayout=false, messages=1}".
	 */
	@Override
	public String toString() {
		// The debug info and the message texts are left out, keeping the text one short line.
		return "InputPanelResponse{update=" + update + ", reloadLayout=" + reloadLayout + ", messages=" + messages.size() + "}";
	}
}
