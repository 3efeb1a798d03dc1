/*
 * Runs FUNToTelbetixTable against an in-process HTTP server on the loopback address whose /fun
 * handler replies with the status and body last stored in the static fields. Each call stores
 * those first and then transforms the fixed FUN F(EXB;X;Y), so the reply decides the outcome. The
 * tests check that sections are read regardless of order, and which exception a bad reply or a
 * failed call raises.
 */
package it.zenviro.transformer.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.TelbeTixException;
import it.zenviro.sico.conn.Logger;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.ConnectionConfigurationImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Replies from a server that answers whatever the test sets. */
class FUNToTelbetixTableTest {

	private static HttpServer server;

	/**
	 * The test thread writes these and the server's handler thread reads them, hence volatile.
	 */
	private static volatile int status;

	private static volatile String body;

	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system choose a free port, which answer reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/fun", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// An empty body is declared with length -1, the HttpServer value for a response with
			// no body; any other body is sent with its exact length.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static TelbetixTable transform(int port, int status, String body) {
		FUNToTelbetixTableTest.status = status;
		FUNToTelbetixTableTest.body = body;
		ConnectionConfigurationImpl configuration = new ConnectionConfigurationImpl();
		// The server name is host:port, and the transport settings go through a Connection built
		// on this configuration.
		configuration.setServerName("127.0.0.1:" + port);
		configuration.setLogger(new Logger());
		FUNToTelbetixTable reader = new FUNToTelbetixTable();
		reader.setConnection(new Connection(configuration, null));
		return reader.transform("F(EXB;X;Y)");
	}

	private static TelbetixTable answer(int status, String body) {
		return transform(server.getAddress().getPort(), status, body);
	}

	@Test
	void readsSectionsInAnyOrderSkippingUnknownOnes() {
		// Rows come before the grid, and a Griglia inside Layout is not taken as the table's
		// columns, so Z does not appear.
		String xml = "<UiTelbetix><Righe><Riga><Cella Code='A' Tipo='NR' Codice='1.5'/></Riga></Righe>"
				+ "<Layout><Griglia><Colonna Code='Z'/></Griglia></Layout>"
				+ "<Griglia><Colonna Code='A' Ogg='NR'/><Colonna Code='B' Ogg='CNCOL'/></Griglia>"
				+ "<Service TSep=\"'\" DSep='.'/></UiTelbetix>";
		TelbetixTable table = answer(200, xml);
		assertEquals(xml, table.getDebugInfo());
		assertEquals(List.of("A", "B"), table.getColumnNames());
		Map<String, TelbetixObject> row = table.getRows().get(0);
		// The row has no cell for B, yet B comes back as an empty cell of its column's class.
		assertEquals("CN;COL;", row.get("B").getCanonicalForm());
		// The Service separators, TSep ' and DSep ., are applied to every cell.
		assertTrue(row.values().stream().allMatch(o -> o.getGroupingSeparator().equals("'") && o.getDecimalSeparator().equals(".")));
		assertNull(table.getSetup());
		assertNull(table.getMessages());
	}

	@Test
	void unreadableOrFailedRepliesThrow() {
		for (String junk : List.of("", "Internal error", "<UiTelbetix><Righe><Riga>",
				"<UiTelbetix><Messages><Message Livello='x'/></Messages></UiTelbetix>")) {
			// Each body here is answered with 200 but is empty, not XML, truncated, or a message
			// with a non-numeric level, and each is expected to raise a conversion error.
			assertThrows(ConversionException.class, () -> answer(200, junk), junk);
		}
		assertThrows(TelbeTixException.class, () -> answer(500, "<UiTelbetix/>"));
		// A 500 status and a connection to port 1 instead of the server both fail at the
		// connection level.
		assertThrows(TelbeTixException.class, () -> transform(1, 200, "<UiTelbetix/>"));
	}
}
