package it.zenviro.transformer.htm;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.util.List;

/**
 * The server's reply to an extended-parameters FUN: the stored text and the messages for the user.
 */
public class TelbetixHtm {

	private final String data;
	private final List<TelbeTixMessage> messages;

	/**
	 * Package-private, so instances come from this package, such as FUNToHtmContent; the list is
	 * stored as given.
	 */
	TelbetixHtm(String data, List<TelbeTixMessage> messages) {
		this.data = data;
		this.messages = messages;
	}

	/**
	 * The text the reply carries; null when it has no Data.
	 */
	public String getData() {
		return data;
	}

	/**
	 * The messages of the reply, in order; empty when it has none, never null.
	 */
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}
}
