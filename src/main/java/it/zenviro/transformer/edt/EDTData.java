package it.zenviro.transformer.edt;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of an EDT component: the messages of the server's reply.
 */
public class EDTData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and created here, so getMessages never returns null; callers fill it in place.
	 */
	private final List<TelbeTixMessage> messages = new ArrayList<>();

	/**
	 * The live list of messages, empty at first.
	 */
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}
}
