// Stand-in for the backend server, not the real one: a small HTTP server that runs the FUNs the
// project sends on data it holds in memory.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.VariableAssignment;

import standin.StandInTable.Cell;

/**
 * The backend stand-in: an HTTP server on the loopback address with one endpoint, POST /fun, that
 * takes the form fields fun, user, password and environment (credentials are not checked) and
 * answers the FUN's reply as XML (root &lt;UiTelbetix&gt;). Its services:
 * <ul>
 * <li>a FUN whose service names a table it holds (seeded from {@code <SERVICE>.xml} of the data
 * folder, matched ignoring case) answers that table: its seeded sections, columns and rows, only
 * the rows holding a cell equal to the FUN's {@code 1(tipo;parametro;codice)} object when the FUN
 * has a non-blank 1 item;</li>
 * <li>{@code F(DEC;OBJECTS;MULTIPLE) INPUT(O(t;p;c) ...)} answers a table with one column O and
 * one row per object, in order, its Testo taken from a cell of any table with the same tipo,
 * parametro and codice (none for an unknown object);</li>
 * <li>{@code F(EMU;SESSION;CLOSE) P(STACK(s) BUFFER(b) NOTIFY(n))} records the session as closed
 * and answers the message "closed";</li>
 * <li>{@code F(LAY;LAYOUT;GET) P(NAME(x))} answers the layout x, and
 * {@code F(LAY;PROTOTYPE;XML) P(SCP(s) SEC(c))} the layout s_c, each held as a layout reply
 * (&lt;UiTelbetix&gt;&lt;Layout ...&gt;...&lt;/Layout&gt;&lt;/UiTelbetix&gt;) in {@code layouts/<name>.xml}
 * of the data folder, matched ignoring case; an unknown layout answers as an unknown service;</li>
 * <li>any other FUN answers a message of level 50, "Unknown service: " and the FUN.</li>
 * </ul>
 * Values inside FUN items arrive bracket-encoded ("*{*" for "(", "*}*" for ")") and are decoded.
 * Requests are served one at a time.
 */
public final class BackendStandIn {

	private static final Logger LOGGER = Logger.getLogger(BackendStandIn.class.getName());

	/** An emulator session closed through close_emulator; notifyValue is the NOTIFY value, "" when the FUN sent none. */
	public record ClosedSession(String stack, String buffer, String notifyValue) {
	}

	/** The tables, by service name in upper case. */
	private final Map<String, StandInTable> tables = new LinkedHashMap<>();

	/** The layout replies, by name in upper case. */
	private final Map<String, String> layouts = new HashMap<>();

	private final List<ClosedSession> closedSessions = new ArrayList<>();

	private HttpServer server;

	/**
	 * Loads every {@code *.xml} file of the folder as a table named after the file, and every one of
	 * its {@code layouts} subfolder, when there is one, as a layout named after the file.
	 *
	 * @throws IOException when the folder or a file cannot be read
	 */
	public BackendStandIn(Path dataFolder) throws IOException {
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dataFolder, "*.xml")) {
			for (Path file : files) {
				String name = file.getFileName().toString();
				tables.put(name.substring(0, name.length() - 4).toUpperCase(Locale.ROOT), StandInTable.load(file));
			}
		}
		Path layoutFolder = dataFolder.resolve("layouts");
		if (Files.isDirectory(layoutFolder)) {
			try (DirectoryStream<Path> files = Files.newDirectoryStream(layoutFolder, "*.xml")) {
				for (Path file : files) {
					String name = file.getFileName().toString();
					layouts.put(name.substring(0, name.length() - 4).toUpperCase(Locale.ROOT), Files.readString(file));
				}
			}
		}
	}

	/**
	 * Starts serving on 127.0.0.1.
	 *
	 * @param port the port, 0 for a free one
	 * @return the bound port
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/fun", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	/** Stops serving at once. */
	public void stop() {
		server.stop(0);
	}

	/** @return the sessions closed so far, in order */
	public synchronized List<ClosedSession> closedSessions() {
		return List.copyOf(closedSessions);
	}

	/**
	 * @param service the table's service name, any case
	 * @return a copy of the table's current rows, each mapping a column code to its cell
	 */
	public synchronized List<Map<String, Cell>> rows(String service) {
		return tables.get(service.toUpperCase(Locale.ROOT)).rows.stream()
				.map(r -> Collections.unmodifiableMap(new LinkedHashMap<>(r))).toList();
	}

	/**
	 * Answers POST /fun with the reply of the fun field (200, XML); another path gives 404, another
	 * method 405, a missing fun field 400, a failure 500.
	 */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try (exchange) {
			try {
				if (!"/fun".equals(exchange.getRequestURI().getPath())) {
					status = 404;
					body = "Not found";
				} else if (!"POST".equals(exchange.getRequestMethod())) {
					status = 405;
					body = "Only POST";
				} else {
					Map<String, String> form = form(exchange.getRequestBody());
					String fun = form.get("fun");
					LOGGER.fine(() -> "FUN from " + form.get("user") + ": " + fun);
					if (fun == null) {
						status = 400;
						body = "Missing fun";
					} else {
						body = run(fun);
					}
				}
			} catch (RuntimeException e) {
				LOGGER.log(Level.WARNING, "FUN failed", e);
				status = 500;
				body = String.valueOf(e);
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					(status == 200 ? "application/xml" : "text/plain") + "; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/** Decodes an x-www-form-urlencoded body (UTF-8); a repeated field keeps its last value. */
	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** Runs a FUN on the held data and returns the reply. */
	String run(String fun) {
		Map<String, String> items = items(fun);
		List<String> f = Arrays.stream(items.getOrDefault("F", "").split(";", -1))
				.map(part -> part.trim().toUpperCase(Locale.ROOT)).toList();
		String service = f.size() > 1 ? f.get(1) : "";
		String call = String.join(";", f);
		if (call.equals("DEC;OBJECTS;MULTIPLE")) {
			return decode(items.getOrDefault("INPUT", ""));
		}
		if (call.equals("EMU;SESSION;CLOSE")) {
			Map<String, String> p = items(items.getOrDefault("P", ""));
			closedSessions.add(new ClosedSession(decoded(p.getOrDefault("STACK", "")),
					decoded(p.getOrDefault("BUFFER", "")), decoded(p.getOrDefault("NOTIFY", ""))));
			return message("10", "closed");
		}
		if (call.equals("LAY;LAYOUT;GET") || call.equals("LAY;PROTOTYPE;XML")) {
			Map<String, String> p = items(items.getOrDefault("P", ""));
			String name = call.endsWith("GET") ? p.getOrDefault("NAME", "")
					: p.getOrDefault("SCP", "") + "_" + p.getOrDefault("SEC", "");
			String layout = layouts.get(decoded(name).trim().toUpperCase(Locale.ROOT));
			return layout != null ? layout : message("50", "Unknown service: " + fun.trim());
		}
		StandInTable table = tables.get(service);
		if (table == null) {
			return message("50", "Unknown service: " + fun.trim());
		}
		String object = decoded(items.getOrDefault("1", ""));
		if (object.isBlank()) {
			return table.toReply(table.rows);
		}
		Cell wanted = Cell.parse(object);
		return table.toReply(table.rows.stream().filter(r -> r.values().stream().anyMatch(wanted::sameObject)).toList());
	}

	/**
	 * multiple_dec: one row per O item of the INPUT text, in order, each cell the object with the
	 * first text found for it in the tables.
	 */
	private String decode(String input) {
		List<Map<String, Cell>> rows = new ArrayList<>();
		for (VariableAssignment a : AssigmentExecutor.compile(input).getAssignments()) {
			if (a.getVariableName().getValue().equalsIgnoreCase("O")) {
				Cell o = Cell.parse(decoded(a.getVariableValue().getValue()));
				String testo = tables.values().stream().flatMap(t -> t.rows.stream()).flatMap(r -> r.values().stream())
						.filter(c -> c.testo() != null && c.sameObject(o)).map(Cell::testo).findFirst().orElse(null);
				rows.add(Map.of("O", new Cell(o.tipo(), o.parametro(), o.codice(), testo)));
			}
		}
		return "<UiTelbetix>" + StandInTable.grid(List.of(Map.of("Code", "O")), rows) + "</UiTelbetix>";
	}

	/** @return the items of an assignment list by upper-case name; a repeated name keeps its last value */
	private static Map<String, String> items(String text) {
		Map<String, String> items = new HashMap<>();
		AssigmentExecutor.compile(text).getAssignments().forEach(a -> items
				.put(a.getVariableName().getValue().toUpperCase(Locale.ROOT), a.getVariableValue().getValue()));
		return items;
	}

	/** Undoes the bracket encoding of values sent inside a FUN. */
	private static String decoded(String value) {
		return value.replace("*{*", "(").replace("*}*", ")");
	}

	private static String message(String livello, String testo) {
		StringBuilder xml = new StringBuilder("<UiTelbetix><Messages><Message");
		StandInTable.attribute(xml, "Livello", livello);
		StandInTable.attribute(xml, "Testo", testo);
		return xml.append("/></Messages></UiTelbetix>").toString();
	}

	/**
	 * Runs the stand-in on its own until the process is stopped.
	 *
	 * @param args the port (else system property standin.port, else 8123; 0 for a free one) and the
	 *            data folder (else system property standin.data, else stubs/data)
	 */
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8123"));
		Path data = Path.of(args.length > 1 ? args[1] : System.getProperty("standin.data", "stubs/data"));
		BackendStandIn standIn = new BackendStandIn(data);
		System.out.println("Backend stand-in (not the real backend) serving " + data + " on 127.0.0.1:"
				+ standIn.start(port) + "/fun");
	}
}
