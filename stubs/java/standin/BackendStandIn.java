// Stand-in for the backend server, not the real one: a small HTTP server that runs the FUNs the
// project sends on data it holds in memory.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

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
 * has a 1 item with a non-empty codice (so the configurator's conf_inp,
 * {@code F(INP;LOA32_SE;CONF) 1(CN;COL;)}, gets the whole table);</li>
 * <li>{@code F(UPD;table;operation) SS(ID(id)) INPUT(payload)} (input_panel) is the update service
 * of that table, see {@link #update};</li>
 * <li>{@code F(FRM|FBK;EXTPARMS;LET|01|04) 1(t1;p1;k1) P(ATT(a)) INPUT(text)}
 * (eso_extended_parms) reads, writes or deletes the text kept under t1;p1;k1;a, see
 * {@link #extendedParms};</li>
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

	/** The update-service instances opened by *SETUP and not yet released. */
	private final Set<String> openedInstances = new LinkedHashSet<>();

	/** The instances released by *EXIT, in order. */
	private final List<String> releasedInstances = new ArrayList<>();

	/** The extended-parameter texts, by "t1;p1;k1;attribute". */
	private final Map<String, String> texts = new HashMap<>();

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

	/** @return the update-service instances opened by *SETUP and not released by *EXIT, in opening order */
	public synchronized List<String> openedInstances() {
		return List.copyOf(openedInstances);
	}

	/** @return the update-service instances released by *EXIT, in order */
	public synchronized List<String> releasedInstances() {
		return List.copyOf(releasedInstances);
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
		if (table != null && f.get(0).equals("UPD") && f.size() > 2) {
			return update(table, f.get(2), items);
		}
		if (service.equals("EXTPARMS") && f.size() > 2) {
			return extendedParms(f.get(2), items, fun);
		}
		if (table == null) {
			return message("50", "Unknown service: " + fun.trim());
		}
		Cell wanted = Cell.parse(decoded(items.getOrDefault("1", "")));
		if (wanted.codice().isEmpty()) {
			return table.toReply(table.rows);
		}
		return table.toReply(table.rows.stream().filter(r -> r.values().stream().anyMatch(wanted::sameObject)).toList());
	}

	/** A request of the update service: its operation (I, V or A) and its field values by name, Before and After. */
	private record Request(String operation, Map<String, String> before, Map<String, String> after) {

		/**
		 * Reads {@code <Request Operation=".."><Before><Field Name=".." Value=".."/>...</Before><After>...</After></Request>};
		 * the values are bracket-decoded and trimmed, a missing Value is "".
		 *
		 * @throws IOException when the text is not such XML
		 */
		static Request parse(String xml) throws IOException {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				builder.setErrorHandler(new DefaultHandler());
				Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
				return new Request(root.getAttribute("Operation"), values(root, "Before"), values(root, "After"));
			} catch (ParserConfigurationException | SAXException e) {
				throw new IOException("Not a request: " + xml, e);
			}
		}

		private static Map<String, String> values(Element root, String part) {
			Map<String, String> values = new LinkedHashMap<>();
			NodeList parts = root.getElementsByTagName(part);
			if (parts.getLength() > 0) {
				NodeList fields = ((Element) parts.item(0)).getElementsByTagName("Field");
				for (int i = 0; i < fields.getLength(); i++) {
					Element field = (Element) fields.item(i);
					values.put(field.getAttribute("Name"), decoded(field.getAttribute("Value")).trim());
				}
			}
			return values;
		}
	}

	/**
	 * The update service of a table, by operation:
	 * <ul>
	 * <li>*SETUP opens the instance SS(ID(..)) and answers the table's seeded Form and Fields;</li>
	 * <li>*INIT answers the Values of a new record ({@link StandInTable#newRecord()});</li>
	 * <li>*CHECK answers the request's After values trimmed, a Message of level 50 on each field
	 * with a problem ({@link StandInTable#problems}); a check applies nothing, so it answers no
	 * Accepted (an accepted answer makes the panel take its values as saved);</li>
	 * <li>*EXIT releases the instance and answers the message "released";</li>
	 * <li>any other operation (*UPDATE or a submit code) applies the request, see {@link #apply}.</li>
	 * </ul>
	 * A CHECK or update payload that is not a request answers Accepted="No" and a message of level 50.
	 */
	private String update(StandInTable table, String operation, Map<String, String> items) {
		String id = items(items.getOrDefault("SS", "")).getOrDefault("ID", "");
		switch (operation) {
			case "*SETUP" -> {
				openedInstances.add(id);
				return "<UiTelbetix>" + (table.form == null ? "" : table.form) + (table.fields == null ? "" : table.fields) + "</UiTelbetix>";
			}
			case "*INIT" -> {
				return answer(null, null, null, table.newRecord(), Map.of());
			}
			case "*EXIT" -> {
				openedInstances.remove(id);
				releasedInstances.add(id);
				return message("10", "released");
			}
			default -> {
				Request request;
				try {
					request = Request.parse(items.getOrDefault("INPUT", ""));
				} catch (IOException e) {
					return answer("50", "Cannot read the request", false, Map.of(), Map.of());
				}
				if (!operation.equals("*CHECK")) {
					return apply(table, request);
				}
				Map<String, String> problems = table.problems(request.after());
				return answer(null, null, null, request.after(), problems);
			}
		}
	}

	/**
	 * Applies a request to the table, by its Operation:
	 * <ul>
	 * <li>V: the row whose key cell has the Before key value gets the After values;</li>
	 * <li>I: a new row of the Before values overlaid with the After ones;</li>
	 * <li>A: the row whose key cell has the Before key value is removed.</li>
	 * </ul>
	 * For V and I the record that results (Before overlaid with After) is checked first
	 * ({@link StandInTable#problems}), and a key that another row already holds is a problem of the
	 * key field. Answers Accepted="Yes" and a panel message when applied; Accepted="No" with the field
	 * messages when a check fails, or with a panel message of level 50 when the row is not found or
	 * the operation is unknown.
	 */
	private static String apply(StandInTable table, Request request) {
		String key = request.before().getOrDefault(table.keyColumn(), "");
		int index = table.indexOf(key);
		String operation = request.operation();
		if (!List.of("V", "I", "A").contains(operation)) {
			return answer("50", "Unknown operation: " + operation, false, Map.of(), Map.of());
		}
		if (index < 0 && !operation.equals("I")) {
			return answer("50", "Record " + key + " not found", false, Map.of(), Map.of());
		}
		if (operation.equals("A")) {
			table.rows.remove(index);
			return answer("10", "Record deleted", true, Map.of(), Map.of());
		}
		Map<String, String> record = new LinkedHashMap<>(request.before());
		record.putAll(request.after());
		Map<String, String> problems = table.problems(record);
		String newKey = record.getOrDefault(table.keyColumn(), "");
		int other = table.indexOf(newKey);
		if (other >= 0 && (operation.equals("I") || other != index)) {
			problems.putIfAbsent(table.keyColumn(), "Record " + newKey + " already exists");
		}
		if (!problems.isEmpty()) {
			return answer(null, null, false, Map.of(), problems);
		}
		if (operation.equals("I")) {
			table.rows.add(table.fill(null, record));
			return answer("10", "Record inserted", true, Map.of(), Map.of());
		}
		table.fill(table.rows.get(index), request.after());
		return answer("10", "Record updated", true, Map.of(), Map.of());
	}

	/**
	 * Writes an input-panel answer: the panel message (none when livello is null),
	 * {@code <Form Accepted="Yes|No"/>} (none when accepted is null), and a Field per name of the
	 * values and then of the problems, with its Value when it has one and a Message of level 50
	 * when it has a problem.
	 */
	private static String answer(String livello, String testo, Boolean accepted, Map<String, String> values,
			Map<String, String> problems) {
		StringBuilder xml = new StringBuilder("<UiTelbetix>");
		if (livello != null) {
			xml.append(messages(livello, testo));
		}
		if (accepted != null) {
			xml.append("<Form Accepted=\"").append(accepted ? "Yes" : "No").append("\"/>");
		}
		Set<String> names = new LinkedHashSet<>(values.keySet());
		names.addAll(problems.keySet());
		if (!names.isEmpty()) {
			xml.append("<Fields>");
			for (String name : names) {
				xml.append("<Field");
				StandInTable.attribute(xml, "Name", name);
				StandInTable.attribute(xml, "Value", values.get(name));
				xml.append('>');
				if (problems.containsKey(name)) {
					xml.append("<Message Livello=\"50\"");
					StandInTable.attribute(xml, "Testo", problems.get(name));
					xml.append("/>");
				}
				xml.append("</Field>");
			}
			xml.append("</Fields>");
		}
		return xml.append("</UiTelbetix>").toString();
	}

	/**
	 * eso_extended_parms, the texts kept by "t1;p1;k1;attribute" (the 1 item and ATT of P): LET
	 * answers the text ("" when none is kept), 01 keeps the text found between _$_STXT_$_ and
	 * _$_ETXT_$_ in the FUN (the whole INPUT when the markers are missing) and answers it with the
	 * message "Text saved", 04 removes it and answers "" with the message "Text deleted". The text
	 * comes back in {@code <Data>}; another method answers as an unknown service.
	 */
	private String extendedParms(String method, Map<String, String> items, String fun) {
		String key = decoded(items.getOrDefault("1", "")) + ";" + decoded(items(items.getOrDefault("P", "")).getOrDefault("ATT", ""));
		switch (method) {
			case "LET" -> {
				return data("", texts.getOrDefault(key, ""));
			}
			case "01" -> {
				int start = fun.indexOf("_$_STXT_$_");
				int end = fun.lastIndexOf("_$_ETXT_$_");
				String text = decoded(start >= 0 && end > start ? fun.substring(start + 10, end) : items.getOrDefault("INPUT", ""));
				texts.put(key, text);
				return data(messages("10", "Text saved"), text);
			}
			case "04" -> {
				texts.remove(key);
				return data(messages("10", "Text deleted"), "");
			}
			default -> {
				return message("50", "Unknown service: " + fun.trim());
			}
		}
	}

	/** @return a reply of the messages section given and {@code <Data>} holding the text */
	private static String data(String messages, String text) {
		return "<UiTelbetix>" + messages + "<Data>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</Data></UiTelbetix>";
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
		return "<UiTelbetix>" + messages(livello, testo) + "</UiTelbetix>";
	}

	/** @return a Messages section holding one message */
	private static String messages(String livello, String testo) {
		StringBuilder xml = new StringBuilder("<Messages><Message");
		StandInTable.attribute(xml, "Livello", livello);
		StandInTable.attribute(xml, "Testo", testo);
		return xml.append("/></Messages>").toString();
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
