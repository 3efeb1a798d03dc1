/*
 * Builds TelbetixTableImpl by hand with three columns, NAM (CNCOL), QTY (NR) and HID (NR with IO
 * "H"), and one row per given quantity. The tests then check row keys and filling, aggregates,
 * sorting, column order and visibility, and the XML grid output.
 */
package it.zenviro.transformer.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TelbetixTableImplTest {

	private static Column column(String code, String ogg, String io) {
		Column c = new Column(code);
		c.setOgg(ogg);
		c.setText(code + " text");
		c.setIO(io);
		return c;
	}

	private static TelbetixTableImpl table(String... qtys) {
		TelbetixTableImpl t = new TelbetixTableImpl();
		t.getColumnsMap().put("NAM", column("NAM", "CNCOL", null));
		t.getColumnsMap().put("QTY", column("QTY", "NR", null));
		t.getColumnsMap().put("HID", column("HID", "NR", "H"));
		for (int i = 0; i < qtys.length; i++) {
			Map<String, TelbetixObject> row = new LinkedHashMap<>();
			// i % 2 alternates N0 and N1, which gives the sort test two groups.
			row.put("NAM", new TelbetixObject("CN;COL;N" + (i % 2)));
			row.put("QTY", new TelbetixObject("NR;;" + qtys[i]));
			t.addRow(row);
		}
		return t;
	}

	@Test
	void rowsCarryTheirKeyAndEmptyCellsOfTheColumnClass() {
		TelbetixTableImpl t = table("1", "2");
		// addRow stores a rowKey holding the row's 1-based position, and HID, absent from the map,
		// gets an empty cell of its column class, "NR;;".
		assertEquals("2", t.getRows().get(1).get("rowKey").getCodice());
		assertEquals("NR;;", t.getRows().get(1).get("HID").getCanonicalForm());
		// An added empty row gets key 3 and an empty cell of each column's class.
		t.addEmptyRow();
		assertEquals("CN;COL;", t.getRows().get(2).get("NAM").getCanonicalForm());
		assertEquals("3", t.getRows().get(2).get("rowKey").getCodice());
	}

	@Test
	void aggregatesKeepTheScale() {
		TelbetixTableImpl t = table("10.00", "", "-2.50", "3");
		Column qty = t.getColumnByName("QTY");
		// The empty cell is skipped: the sum is 10.00 - 2.50 + 3 = 10.50 at the largest scale,
		// count is 3, the average is 10.50 / 3 = 3.50, and an empty table averages "0".
		assertEquals("10.50", t.sum(qty).getCodice());
		assertEquals("3", t.count(qty).getCodice());
		assertEquals("3.50", t.avg(qty).getCodice());
		assertEquals("0", table().avg(qty).getCodice());
	}

	@Test
	void sortIsStableAndNumeric() {
		TelbetixTableImpl t = table("10", "9", "2", "10");
		// Rows 0 and 2 are N0 with 10 and 2, and rows 1 and 3 are N1 with 9 and 10; QTY orders
		// numerically within each NAM, giving N0:2 N0:10 N1:9 N1:10.
		t.sortBy("NAM", "QTY");
		assertEquals("N0:2 N0:10 N1:9 N1:10", t.getRows().stream()
				.map(r -> r.get("NAM").getCodice() + ":" + r.get("QTY").getCodice()).collect(Collectors.joining(" ")));
	}

	@Test
	void columnsByVisibilityAndPosition() {
		TelbetixTableImpl t = table();
		Column g = column("GRP", "", null);
		t.getColumnsMap().put("GRP", g);
		// HID, whose IO is "H", is left out of the visible columns, and GRP, added last, comes
		// last.
		assertEquals(List.of("NAM", "QTY", "GRP"),
				t.getVisibleColumns().stream().map(Column::getCode).collect(Collectors.toList()));
		// The previous column is taken from the full order, hidden HID included, and the first
		// column has none.
		assertSame(t.getColumnByName("HID"), t.getPrevColumn("GRP"));
		assertNull(t.getPrevColumn("NAM"));
		assertNull(t.getColumnByName("NONE"));
		assertEquals("NR;", t.getColumnByName("QTY").getCanonicalForm());
		// A J4ICO ogg gives "J4;ICO" with no trailing separator, while NR gives "NR;".
		assertEquals("J4;ICO", column("X", "J4ICO", null).getCanonicalForm());
	}

	@Test
	void gridWritesColumnsAndCellsEscaped() {
		TelbetixTableImpl t = table("1");
		t.getRows().get(0).get("NAM").setTesto("A & <B>");
		String grid = t.getGrid();
		// Testo is escaped as &amp;, &lt; and &gt;, and the internal rowKey cell is never written.
		assertTrue(grid.startsWith("<UiTelbetix><Griglia><Colonna Code=\"NAM\" Text=\"NAM text\" Ogg=\"CNCOL\"/>"), grid);
		assertTrue(grid.contains("<Cella Code=\"NAM\" Tipo=\"CN\" Parametro=\"COL\" Codice=\"N0\" Testo=\"A &amp; &lt;B&gt;\"/>"));
		assertFalse(grid.contains("rowKey"));
	}
}
