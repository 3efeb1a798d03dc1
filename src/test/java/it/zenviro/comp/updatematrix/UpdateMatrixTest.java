/*
 * Exercises UpdateMatrix over a table and a matching list of input forms, both built by load: each
 * row string is split into one value per column in COLS order, and the same objects go into a
 * table row and into a form's fields. The tests then read cell style classes, column filter
 * values, blanking of repeated values and the insert, update and delete permissions, which the
 * expectations show follow the forms list. load also installs a Setup whose EXU Filter attribute
 * every test shares.
 */
package it.zenviro.comp.updatematrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UpdateMatrixTest {

	/**
	 * Each entry is "code;ogg;fill", split with limit -1 so that an empty fill survives as "":
	 * "AMT;NR;" gives code AMT, ogg NR and fill "".
	 */
	private static final String[] COLS = { "GRP;CNCOL;G", "MID;NR;M", "AMT;NR;", "NUM;NR;", "TXT;CNCOL;", "ICO;J4ICO;",
			"REP;CNCOL;R" };

	private final UpdateMatrix um = new UpdateMatrix();
	private final TelbetixTableImpl table = new TelbetixTableImpl();
	private final List<TelbetixForm> forms = new ArrayList<>();

	private UpdateMatrix load(String... rows) {
		for (String c : COLS) {
			String[] p = c.split(";", -1);
			Column col = new Column(p[0]);
			col.setOgg(p[1]);
			col.setFill(p[2]);
			table.getColumnsMap().put(p[0], col);
		}
		for (String r : rows) {
			// Values are matched to table.getColumns() by position, so a row string needs seven
			// values; split without a limit drops trailing empty values, so a row ending in empty
			// values falls short and throws.
			String[] v = r.split(",");
			Map<String, TelbetixObject> row = new LinkedHashMap<>();
			TelbetixForm form = new TelbetixForm() {
				public int getRowCount() { return 1; }
				public String getDebugInfo() { return null; }
			};
			int i = 0;
			for (Column col : table.getColumns()) {
				InputFieldPlaceHolder f = new InputFieldPlaceHolder();
				f.setName(col.getCode());
				f.setValue(v[i]);
				// The object text is the column's canonical form plus the value: column AMT
				// (canonical "NR;") with value "1" gives "NR;;1".
				f.setTelbetixObject(new TelbetixObject(col.getCanonicalForm() + ";" + v[i++]));
				form.getInputFieldList().add(f);
				row.put(col.getCode(), f.getTelbetixObject());
			}
			table.addRow(row);
			forms.add(form);
		}
		Setup s = new Setup();
		s.getAttributes(SetupKey.EXU).put("Filter", "TXT;EQ;a|NUM;NE;1|AMT;EQ;1");
		um.setSetup(s);
		um.setData(table);
		um.setInputRows(forms);
		return um;
	}

	private String css(int row, String col) {
		return um.getCellClass(forms.get(row), table.getColumnByName(col));
	}

	@Test
	void cellClassesFilterAndRepeatedValues() {
		// Rows 0 and 1 share the REP value r, while row 2 has s, the infinity sign in NUM and b in
		// TXT.
		load("X2,0,1,5,a,i,r", "X1,0,1,5,a,i,r", "X2,0,1,\u221E,b,i,s");
		assertEquals("-telbetix-cell-G cell-G-X2", css(0, "AMT"));
		assertEquals("numberCell number", css(0, "NUM"));
		assertEquals("-telbetix-cell-G cell-G-X1", css(1, "NUM"));
		assertEquals("numberCell infiniteNumber", css(2, "NUM"));
		assertEquals("obj", css(0, "TXT"));
		assertEquals("iconCell", css(1, "ICO"));
		// The codice is changed in place, and the next call already sees the negative value, so
		// the class is computed from the current object each time.
		forms.get(0).getInputFieldByName("NUM").getTelbetixObject().setCodice("-5");
		assertEquals("numberCell negativeNumber", css(0, "NUM"));
		// The mobile variant takes the table row map instead of the form and is expected to give
		// the same class for every cell of all three rows.
		for (int r = 0; r < 3; r++) {
			for (Column c : table.getColumns()) {
				assertEquals(css(r, c.getCode()), um.getMobileCellClass(table.getRows().get(r), c));
			}
		}
		// Of the three Filter conditions, only TXT's EQ a reaches the column itself; for AMT
		// UpdateMatrix answers "" while the column keeps null.
		assertEquals("a", table.getColumnByName("TXT").getColumnFilterValue());
		assertEquals(List.of("a", ""), List.of(um.getColumnFilterValue(table.getColumnByName("TXT")),
				um.getColumnFilterValue(table.getColumnByName("AMT"))));
		assertNull(table.getColumnByName("AMT").getColumnFilterValue());
		assertTrue(um.isFiltered() && um.isColumnsFiltersActive());

		Column rep = table.getColumnByName("REP");
		// Row 1 repeats row 0's r in REP, so it is blank; row 0 has no row above it, and row 2's s
		// differs. ICO, whose fill is empty, is not blanked even though row 1 repeats i.
		assertTrue(UpdateMatrix.isBlankValue(um, rep, 1));
		assertFalse(UpdateMatrix.isBlankValue(um, rep, 0) || UpdateMatrix.isBlankValue(um, rep, 2));
		assertFalse(UpdateMatrix.isBlankValue(um, table.getColumnByName("ICO"), 1));
	}

	@Test
	void selectedRowAndPermissionsComeFromTheInputRows() {
		// Before load there are no input rows, and insert is expected to be off.
		assertFalse(um.isInsertEnabled());
		load("X2,0,1,5,a,i,r", "X2,0,2,5,a,i,r");
		um.setSelectedRowAsMatrix(table.getRows().get(1));
		assertSame(table.getRows().get(1), um.getSelectedRowAsMatrix());
		assertSame(forms.get(1), um.getSelectedRowFromMatrix());
		// An empty map matches no table row, so the selection is cleared to null.
		um.setSelectedRowAsMatrix(new HashMap<>());
		assertNull(um.getSelectedRowAsMatrix());

		assertFalse(um.isInsertEnabled() || um.isUpdateEnabled() || um.isDeleteEnabled());
		forms.get(0).setUpdateEnabled(true);
		forms.get(1).setInsertEnabled(true);
		forms.get(1).setInInsertMode(true);
		// Each permission turns on once a single form enables it: form 0 gives update and form 1
		// gives insert, while delete stays off because no form enables it.
		assertTrue(um.isInsertEnabled() && um.isUpdateEnabled());
		assertFalse(um.isDeleteEnabled());
		// The new and the editing input row are both the form in insert mode, even after editing
		// is switched off.
		assertSame(forms.get(1), um.getNewInputRow());
		um.setIsEditing(false);
		assertSame(forms.get(1), um.getEditingInputRow());
	}
}
