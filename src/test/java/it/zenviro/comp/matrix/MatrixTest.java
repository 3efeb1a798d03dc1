/*
 * Checks Matrix footers, grouping, filters, sort, widths, cell classes, export and paging, each
 * read from a setup under SetupKey.EXB. matrix always builds the same three rows: CAT B, A, B; QTY
 * 10.00, 2.50, -1.50; PRC 1, -3, 5. TOT, ICO and HID get no cells, and HID is hidden.
 */
package it.zenviro.comp.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.connection.loocupserver.LoocupSession.Device;

import it.zenviro.comp.gui.Webup;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MatrixTest {

	private static Matrix matrix(String... attrs) {
		Matrix m = new Matrix();
		m.setWebup(new Webup());
		Setup s = new Setup();
		for (int i = 0; i < attrs.length; i += 2) {
			s.getAttributes(SetupKey.EXB).put(attrs[i], attrs[i + 1]);
		}
		m.setSetup(s);
		TelbetixTableImpl t = new TelbetixTableImpl();
		for (String c : new String[] { "CAT;CNCOL", "QTY;NR", "PRC;NR", "TOT;NR", "ICO;J4ICO", "HID;NR" }) {
			Column col = new Column(c.split(";")[0]);
			col.setOgg(c.split(";")[1]);
			// Column texts are the lowercased codes, which appear in group headers such as cat =
			// B.
			col.setText(col.getCode().toLowerCase());
			col.setIO(c.startsWith("HID") ? "H" : null);
			t.getColumnsMap().put(col.getCode(), col);
		}
		for (String r : new String[] { "B;10.00;1", "A;2.50;-3", "B;-1.50;5" }) {
			String[] v = r.split(";");
			Map<String, TelbetixObject> row = new LinkedHashMap<>();
			row.put("CAT", new TelbetixObject("CN;COL;" + v[0]));
			row.put("QTY", new TelbetixObject("NR;;" + v[1]));
			row.put("PRC", new TelbetixObject("NR;;" + v[2]));
			t.addRow(row);
		}
		m.setData(t);
		return m;
	}

	private static Column col(Matrix m, String code) {
		return m.getData().getColumnByName(code);
	}

	private static String foot(Matrix m, String col) {
		TelbetixObject o = m.footerColumnValue(col);
		// Returns the footer cell's code, or null when the column has no footer.
		return o == null ? null : o.getCodice();
	}

	@Test
	void footersFollowDftTotalAndFormulas() {
		Matrix m = matrix("DftTotal", "SUM(QTY)|AVG(PRC)|COUNT(CAT)|SUM(PRC)", "Formulas", "TOT;Tot;QTY-PRC*2;9;1;NR");
		// QTY sums to 10.00 + 2.50 - 1.50 = 11.00. PRC has both AVG and SUM, and its footer is the
		// average (1 - 3 + 5) / 3 = 1, not the sum 3.
		assertEquals("11.00", foot(m, "QTY"));
		assertEquals("1", foot(m, "PRC"));
		assertEquals("3", foot(m, "CAT"));
		// 9.00 matches QTY-PRC*2 applied to the footers, 11.00 - 1 × 2; ICO has no total and so no
		// footer.
		assertEquals("9.00", foot(m, "TOT"));
		assertNull(foot(m, "ICO"));
		// SUM(*ALL) marks PRC as totalled, while COUNT(*ALL) does not mark PRC as counted.
		assertTrue(matrix("DftTotal", "SUM(*ALL)").getColumnHasTotal("PRC"));
		assertTrue(matrix("DftTotal", "SUM(*ALL)").isAtLeastOneColumnHasTotal());
		assertFalse(matrix("DftTotal", "COUNT(*ALL)").getColumnHasCount("PRC"));
	}

	@Test
	void dftGroupBuildsHeaderDataAndFooterRows() {
		Matrix m = matrix("DftGroup", "CAT, H", "DftTotal", "SUM(QTY)|COUNT(CAT)|AVG(QTY)", "EnableSort", "Yes");
		List<String> kinds = m.getData().getRows().stream().map(m::getGroupedCellClass).collect(Collectors.toList());
		// Groups come in order of CAT value, A before B. Each has a header, its rows and one
		// footer per DftTotal function, three here.
		assertEquals(List.of("GR-HEADER", "GR-ROW", "GR-FOOTER", "GR-FOOTER", "GR-FOOTER", "GR-HEADER", "GR-ROW",
				"GR-ROW", "GR-FOOTER", "GR-FOOTER", "GR-FOOTER"), kinds);
		List<Map<String, TelbetixObject>> rows = m.getData().getRows();
		assertEquals("cat = B", rows.get(5).get(GroupedTable.GROUPING_ROW_COLUMN_CODE).getCodice());
		// The footers of group B hold the QTY sum 10.00 - 1.50 = 8.50, the CAT count 2 and the QTY
		// average 8.50 / 2 = 4.25.
		assertEquals("8.50", rows.get(8).get("QTY").getCodice());
		assertEquals("2", rows.get(9).get("CAT").getCodice());
		assertEquals("4.25", rows.get(10).get("QTY").getCodice());
		// Grouping turns sorting off even though EnableSort is Yes.
		assertFalse(m.isEnableSort());

		// an update regroups the table that is grouped, and the grouping column gets a default COUNT
		m.updateData();
		// updateData regroups and keeps the same 11 rows.
		assertEquals(kinds.size(), m.getData().getRowCount());
		m.initDefaultDft();
		// initDefaultDft keeps SUM for QTY and COUNT for CAT, and gives the grouping column COUNT.
		assertEquals(List.of("SUM", "COUNT", "COUNT"), List.of(m.getColumnTotalValue().get("QTY")[0],
				m.getColumnTotalValue().get("CAT")[0], m.getColumnTotalValue().get(GroupedTable.GROUPING_ROW_COLUMN_CODE)[0]));
		GroupedTable empty = new GroupedTable(new UITelbetixTable(new TelbetixTableImpl()));
		// An empty table groups into no rows.
		empty.groupRows();
		assertEquals(0, empty.getRowCount());
	}

	@Test
	void filterSortAndWidthsAreReadFromTheSetup() {
		Matrix m = matrix("Filter", "CAT;EQ;B|QTY;GT;1|PRC;EQ;5", "DftSort", "QTY,D|CAT",
				"ColsWidth", "CAT=100|QTY=50|HID=9|=5|NOPE=3");
		// CAT's entry sets its filter value B, while PRC's entry leaves none.
		assertEquals("B", col(m, "CAT").getColumnFilterValue());
		assertNull(col(m, "PRC").getColumnFilterValue());
		assertTrue(m.isFiltered() && m.isColumnsFiltersActive());
		// DftSort marks QTY, suffixed D, as descending and CAT, with no suffix, as ascending; the
		// unlisted PRC is not descending.
		assertEquals(Map.of("QTY", true, "CAT", false), m.getColumnSortValue());
		assertTrue(m.columnSortDescend("QTY") && m.isColumnsSortActive());
		assertFalse(m.columnSortDescend("CAT") || m.columnSortDescend("PRC"));
		// Widths for the hidden HID, for an empty name and for an unknown column are dropped.
		assertEquals(Map.of("CAT", 100, "QTY", 50), m.getColumnColsWidth());
		// Custom width needs a width for each of CAT, QTY, PRC, TOT and ICO, the non-hidden
		// columns; two of them are not enough.
		assertFalse(m.hasCustomWidth());
		assertTrue(matrix("ColsWidth", "CAT=1|QTY=2|PRC=3|TOT=4|ICO=5").hasCustomWidth());
	}

	@Test
	void cellClassesExportAndPaging() {
		Matrix m = matrix("RowsPerPage", "[RPP]");
		Map<String, TelbetixObject> row = m.getData().getRows().get(1);
		// Row 1 has PRC -3, so its cell gets negativeNumber besides numberCell.
		assertEquals("numberCell negativeNumber", m.getCellClass(row, col(m, "PRC")));
		assertEquals("iconCell", m.getCellClass(row, col(m, "ICO")));
		assertEquals("numberCell", m.getHeaderCellClass(col(m, "QTY")));
		// A WEBICO button gives fa fa-user, and an M(...) image gives a class built from its parts
		// joined with _ and ending in _image.
		assertEquals("fa fa-user", Matrix.getCssClass(new TelbetixObject("J4;BTN;J4;WEBICO;fa-user")));
		assertEquals("J1_IMG_ok_image", Matrix.getCssClass(new TelbetixObject("J4;BTN;M(J1;IMG;ok) I(J1;ICO;x)")));

		// Export shows by default on device W but not without a device; ToExcel Yes forces it on,
		// and ToExcel No or ShowCmdBar No hide it.
		assertTrue(m.showExportToExcel(Device.W));
		assertFalse(m.showExportToExcel(null));
		assertTrue(matrix("ToExcel", "Yes").showExportToExcel(null));
		assertFalse(matrix("ToExcel", "No").showExportToExcel(Device.W));
		assertFalse(matrix("ShowCmdBar", "No").showExportToExcel(Device.W));

		// RowsPerPage [RPP] is resolved from the matrix variables when read, so it gives 15 after
		// put; the default is 20.
		m.put("RPP", "15");
		assertEquals(15, m.getRowsPerPage());
		assertEquals(20, matrix().getRowsPerPage());
	}
}
