package it.zenviro.loocup.connector;

import it.zenviro.sico.conn.Logger;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The call of one FUN, prepared by a Connection. It can be executed more than once; each
 * execution sends the FUN again.
 */
public class Statement {

	private final HttpClient client;

	private final HttpRequest request;

	private final String fun;

	private final Logger logger;

	Statement(HttpClient client, HttpRequest request, String fun, Logger logger) {
		this.client = client;
		this.request = request;
		this.fun = fun;
		this.logger = logger;
	}

	/**
	 * Sends the FUN and waits for the answer, logging the FUN and the time the answer took.
	 *
	 * @return the XML text the server answered
	 * @throws TelbeTixException when the server cannot be reached, the wait is interrupted or the
	 *         answer's status is not 200
	 */
	public String executeToXMLString() {
		// nanoTime, not the wall clock, so a clock change cannot skew the logged time.
		long start = System.nanoTime();
		HttpResponse<String> response;
		try {
			response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new TelbeTixException(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared, so callers up the
			// stack still see the interruption.
			Thread.currentThread().interrupt();
			throw new TelbeTixException(e);
		}
		// Logged before the status check, so answers with a failing status are timed too; a call
		// that never got an answer is not logged.
		logger.logCall(fun, Duration.ofNanos(System.nanoTime() - start));
		if (response.statusCode() != 200) {
			throw new TelbeTixException(new IOException("Status " + response.statusCode() + " from " + request.uri() + " for " + fun));
		}
		return response.body();
	}
}
