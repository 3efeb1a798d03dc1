/*
 * Checks how an InputPanel derives its action buttons, submit visibility, inline layout and a
 * MultipleConfiguratorField's rows. These come from a setup under SetupKey.INP and a TelbetixForm.
 * form gives a form with a fixed row count and permission flags, panel wires it to the setup, and
 * field builds named input fields.
 */
package it.zenviro.comp.inputpanel;

import static org.junit.jupiter.api.Assertions.*;

import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.List;

import org.junit.jupiter.api.Test;

class InputPanelTest {

	private static TelbetixForm form(int rows, boolean ins, boolean upd, boolean del) {
		// The anonymous subclass fixes the row count, so permission rules can be tested on empty
		// and non-empty forms.
		TelbetixForm f = new TelbetixForm() {
			@Override
			public int getRowCount() {
				return rows;
			}

			@Override
			public String getDebugInfo() {
				return null;
			}
		};
		f.setInsertEnabled(ins);
		f.setUpdateEnabled(upd);
		f.setDeleteEnabled(del);
		return f;
	}

	private static InputPanel panel(TelbetixForm form, String... attrs) {
		InputPanel p = new InputPanel();
		Setup s = new Setup();
		for (int i = 0; i < attrs.length; i += 2) {
			s.getAttributes(SetupKey.INP).put(attrs[i], attrs[i + 1]);
		}
		p.setSetup(s);
		p.setTelbetixForm(form);
		return p;
	}

	private static InputFieldPlaceHolder field(String name, String object, String value) {
		InputFieldPlaceHolder f = new InputFieldPlaceHolder();
		f.setName(name);
		f.setTelbetixObject(new TelbetixObject(object));
		f.setValue(value);
		return f;
	}

	@Test
	void actionButtonsFollowPermissionsUnlessReadOnly() {
		// Insert and delete each add a button, while update adds none: insert and delete give 2,
		// update and delete 1, update alone 0. ReadOnly empties the list, and a null form gives
		// null.
		assertEquals(2, panel(form(1, true, false, true)).getActionButtons().size());
		assertEquals(1, panel(form(1, false, true, true)).getActionButtons().size());
		assertEquals(0, panel(form(1, false, true, false)).getActionButtons().size());
		InputPanel readOnly = panel(form(1, true, true, true), "ReadOnly", "yes");
		assertTrue(readOnly.getReadOnly());
		assertEquals(List.of(), readOnly.getActionButtons());
		assertNull(panel(null).getActionButtons());
	}

	@Test
	void showSubmitByReadOnlyThenSetupThenPermissions() {
		// ReadOnly wins over SubmitButton, and SubmitButton, matched in any case, wins over the
		// permissions.
		assertFalse(panel(form(0, true, true, true), "ReadOnly", "Yes", "SubmitButton", "Yes").isShowSubmit());
		assertFalse(panel(form(0, true, true, true), "SubmitButton", "No").isShowSubmit());
		assertTrue(panel(form(1, false, false, false), "SubmitButton", "YES", "UpdSvc", "S").isShowSubmit());
		// With neither setting nor UpdSvc, the button shows.
		assertTrue(panel(form(1, false, false, false)).isShowSubmit());
		// With UpdSvc, submit depends on the form: update counts only when it has rows, insert
		// only when it is empty.
		assertTrue(panel(form(1, false, true, false), "UpdSvc", "S").isShowSubmit());
		assertFalse(panel(form(0, false, true, false), "UpdSvc", "S").isShowSubmit());
		assertTrue(panel(form(0, true, false, false), "UpdSvc", "S").isShowSubmit());
		assertFalse(panel(form(1, true, false, false), "UpdSvc", "S").isShowSubmit());
	}

	@Test
	void inlineByPositionOrOneFieldPerColumnUnlessLayout() {
		// Position inline, in any case, or FldPerCol 1 makes the panel inline, unless a non-blank
		// Layout is set.
		assertTrue(panel(null, "Position", "inline").isInline());
		assertTrue(panel(null, "FldPerCol", "1").isInline());
		assertFalse(panel(null, "Position", "INLINE", "Layout", "L1").isInline());
		assertTrue(panel(null, "Position", "INLINE", "Layout", " ").isInline());
	}

	@Test
	void multipleConfiguratorRowsValueAndDecodableObjects() {
		InputPanel conf = panel(form(0, true, false, false));
		InputFieldPlaceHolder a = field("A", "CN;COL;", "X1");
		InputFieldPlaceHolder n = field("N", "NR;;", "5");
		InputFieldPlaceHolder b = field("B", "CN;COL;", "");
		InputFieldPlaceHolder h = field("H", "CN;COL;", "X9");
		// IO H hides field H, which stays out of every row value.
		h.setIO("H");
		conf.getTelbetixForm().getInputFieldList().addAll(List.of(a, n, b, h));
		MultipleConfiguratorField mcf = new MultipleConfiguratorField(panel(null), field("CFG", "CN;COL;", ""));
		mcf.setConfPanel(conf);
		// With no rows the value is empty.
		assertEquals("", mcf.getValue());

		// Each handleNewRow stores a snapshot of the current field values, so later edits to a do
		// not alter earlier rows; rows are joined with "; ".
		mcf.handleNewRow();
		a.setValue("X2");
		n.setValue("6");
		mcf.handleNewRow();
		assertEquals("A(X1) N(5) B(); A(X2) N(6) B()", mcf.getValue());

		MultipleConfiguratorRow first = mcf.getRows().get(0);
		mcf.setToEdit(first);
		a.setValue("X3");
		// handleEditRow rewrites the row chosen by setToEdit with the current values, here A X3
		// and N 6.
		mcf.handleEditRow();
		assertEquals("A(X3) N(6) B()", first.getValue());
		// Only A's values come back; N's numbers and B's empty value do not.
		assertEquals(List.of(new TelbetixObject("CN;COL;X3"), new TelbetixObject("CN;COL;X2")), mcf.getDecodableObjects());

		assertTrue(mcf.deleteRow(first));
		// Deleting the same row twice returns false the second time, and the remaining rows are
		// renumbered from 0.
		assertFalse(mcf.deleteRow(first));
		assertEquals(0, mcf.getRows().get(0).getRowIndex());
		assertEquals("A(X2) N(6) B()", mcf.getValue());
		assertEquals(List.of(new TelbetixObject("CN;COL;X2")), mcf.getDecodableObjects());
		mcf.getRows().get(0).getFields().get(0).setIO("H");
		// Hiding a row's field with IO H removes its object.
		assertEquals(List.of(), mcf.getDecodableObjects());
	}
}
