package it.zenviro.sico.conn;

import java.io.Serializable;
import java.time.Duration;

/**
 * Logs the calls made to the server: each FUN sent and how long its answer took, at level FINE
 * on the java.util.logging logger named after this class.
 */
public class Logger implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(Logger.class.getName());

	/**
	 * @param fun the FUN sent
	 * @param elapsed the time from sending it to having read the whole answer
	 */
	public void logCall(String fun, Duration elapsed) {
		// The supplier builds the text only when FINE is enabled, so nothing is concatenated
		// otherwise.
		LOGGER.fine(() -> elapsed.toMillis() + " ms for " + fun);
	}
}
