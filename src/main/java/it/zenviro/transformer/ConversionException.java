package it.zenviro.transformer;

/**
 * Unchecked: a server reply could not be converted into the expected object.
 */
public class ConversionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message, Throwable cause) {
		// The cause is kept so the parser's error stays in the stack trace.
		super(message, cause);
	}
}
