package it.zenviro.loocup.connector.reader;

import java.io.Serializable;

/**
 * A message for the user, from the server's reply or raised by the client itself.
 */
public class TelbeTixMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The level the client gives the errors it raises itself, such as a reply it could not convert.
	 */
	private static final int CLIENT_ERROR_LEVEL = 99;

	/**
	 * Defaults to 0 until set, which isClientError reads as not a client error.
	 */
	private int livello;

	private String message;

	/**
	 * The level of the message, as the server gives it (e.g. 10 or 50); 99 for an error the client
	 * raised itself.
	 */
	public int getLivello() {
		return livello;
	}

	public void setLivello(int livello) {
		this.livello = livello;
	}

	/**
	 * The text to show the user; may be null.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * True for an error the client raised itself; a field holding one is not submitted.
	 */
	public boolean isClientError() {
		// Compares the level only, so any message whose level is 99 counts, wherever it came from.
		return livello == CLIENT_ERROR_LEVEL;
	}
}
