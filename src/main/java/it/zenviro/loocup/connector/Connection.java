package it.zenviro.loocup.connector;

import it.zenviro.connection.pool.Configuration;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * A connection to the server named by the configuration, handed out by a pool. Each FUN goes as
 * one HTTP POST to http://{serverName}/fun, a form with the fields fun, user, password and
 * environment (a null setting is sent as ""); the answer is the XML text.
 */
public class Connection {

	private final Configuration configuration;

	private final GenericObjectPool<Connection> pool;

	private final URI uri;

	/**
	 * One client per connection, reused by all its statements; HTTP/1.1 is asked for instead of
	 * the client's HTTP/2 default.
	 */
	private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	/**
	 * @param configuration the server, the credentials and the logger
	 * @param pool the pool the connection is returned to on close
	 * @throws IllegalArgumentException when the server name does not make a valid address
	 */
	public Connection(Configuration configuration, GenericObjectPool<Connection> pool) {
		this.configuration = configuration;
		this.pool = pool;
		this.uri = URI.create("http://" + configuration.getServerName() + "/fun");
	}

	/**
	 * Prepares the call of a FUN with the configured credentials; nothing is sent until the
	 * statement is executed.
	 */
	public Statement prepareStatement(String fun) {
		// Each value is URL-encoded as UTF-8, so '&' or '=' inside a FUN cannot split the form:
		// F(EXB;A&B) is sent as fun=F%28EXB%3BA%26B%29.
		String form = field("fun", fun) + "&" + field("user", configuration.getUserName()) + "&"
				+ field("password", configuration.getPassword()) + "&" + field("environment", configuration.getEnvironment());
		HttpRequest request = HttpRequest.newBuilder(uri)
				.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8))
				.build();
		// The credentials are read now, so a later change to the configuration does not reach this
		// statement.
		return new Statement(client, request, fun, configuration.getLogger());
	}

	/**
	 * Returns the connection to the pool it came from. It must be closed once, and not used after.
	 *
	 * @throws IllegalStateException when it was already returned
	 */
	public void close() {
		pool.returnObject(this);
	}

	private static String field(String name, String value) {
		// URLEncoder.encode rejects null, so a null setting becomes an empty value.
		return name + "=" + URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
