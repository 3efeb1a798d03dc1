package it.zenviro.loocup.connector;

/**
 * Unchecked failure in talking to the server or reading its reply.
 */
public class TelbeTixException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message becomes the cause's toString.
	 */
	public TelbeTixException(Throwable cause) {
		super(cause);
	}
}
