/*
 * Wraps an InputField so it holds a list of rows that are entered through a separate configurator
 * panel, and keeps the parent panel as father. handleNewRow copies the visible fields of confPanel
 * into a new row. handleEditRow writes confPanel values back into the row chosen by setToEdit, so
 * confPanel, and toEdit for editing, must be set first. Row indexes are kept equal to list
 * positions, and getValue joins the row values for display.
 */
package it.zenviro.comp.inputpanel;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.FieldWrapper;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;

import java.util.ArrayList;
import java.util.List;

public class MultipleConfiguratorField extends FieldWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Header row
	 */
	private MultipleConfiguratorRow headerRow;

	/**
	 * 0..* rows
	 */
	private final List<MultipleConfiguratorRow> rows;

	/**
	 * Father input panel
	 */
	private final InputPanel father;

	/**
	 * Configurator panel
	 */
	private InputPanel confPanel;

	/**
	 * Edited row
	 */
	private MultipleConfiguratorRow toEdit;

	public MultipleConfiguratorField(InputPanel father, InputField wrapped) {
		super(wrapped);
		this.father = father;
		rows = new ArrayList<MultipleConfiguratorRow>();
	}

	public void addNewRow(MultipleConfiguratorRow row) {
		rows.add(row);
	}

	public void setHeaderRow(MultipleConfiguratorRow row) {
		this.headerRow = row;
	}

	public boolean deleteRow(MultipleConfiguratorRow row) {
		// MultipleConfiguratorRow does not override equals, so only this exact instance is
		// removed.
		boolean isDeleted = getRows().remove(row);
		if (isDeleted) {
			// Row deleted, set remaining rows indexes
			for (int i = 0; i < getRows().size(); i++) {
				// Keeps each rowIndex equal to its position, which handleEditRow relies on:
				// removing index 1 of three rows turns the old index 2 into 1.
				getRows().get(i).setRowIndex(i);
			}
		}
		return isDeleted;
	}

	public List<TelbetixObject> getDecodableObjects() {
		List<TelbetixObject> toDecode = new ArrayList<TelbetixObject>();
		// Collects objects from fields that support decoding, are not hidden (IO "H") and have a
		// non-blank code; the header row is not scanned.
		rows.forEach(
				r -> r.getFields().stream()
						.filter(inpField -> inpField.isFieldDecodeSupported() && !"H".equals(inpField.getIO())
								&& inpField.getTelbetixObject() != null
								&& inpField.getTelbetixObject().getCodice() != null
								&& !inpField.getTelbetixObject().getCodice().trim().isEmpty())
						.forEach(inpField -> toDecode.add(inpField.getTelbetixObject())));
		return toDecode;
	}

	public List<MultipleConfiguratorRow> getRows() {
		return rows;
	}

	public InputPanel getConfPanel() {
		return confPanel;
	}

	public InputPanel getFather() {
		return father;
	}

	public MultipleConfiguratorRow getHeaderRow() {
		return headerRow;
	}

	public MultipleConfiguratorRow getToEdit() {
		return toEdit;
	}

	/**
	 * Il valore visivo della tabella
	 */
	@Override
	public String getValue() {
		StringBuilder sb = new StringBuilder();
		rows.forEach(r -> sb.append(r.getValue()).append("; "));
		if (sb.length() == 0) {
			return sb.toString();
		}
		// Drops the trailing "; " separator, e.g. rows "A(1)" and "B(2)" give "A(1); B(2)".
		return sb.delete(sb.length() - 2, sb.length()).toString();
	}

	/** Copies the values of this.confPanel into the row being edited */
	public void handleEditRow() {
		// The row is located by toEdit's index, not by toEdit itself; each field is matched by
		// name in confPanel's form, and its object code follows the new value.
		rows.get(toEdit.getRowIndex()).getFields().stream()
				.forEach(f -> {
					f.setValue(confPanel.getTelbetixForm().getInputFieldByName(f.getName()).getValue());
					f.getTelbetixObject().setCodice(f.getValue());
				});
	}

	/** Adds a new row built from the visible fields of this.confPanel */
	public void handleNewRow() {
		// Creating a new row with a new index
		MultipleConfiguratorRow row = new MultipleConfiguratorRow(rows.size());
		for (InputField field : confPanel.getVisibleFields()) {
			InputFieldPlaceHolder ph = new InputFieldPlaceHolder();
			ph.setName(field.getName());
			ph.setValue(field.getValue());
			ph.setTesto(field.getTesto());
			// Prevent reference-addressing
			TelbetixObject so = new TelbetixObject(field.getTelbetixObject().getCanonicalForm());
			so.setCodice(ph.getValue());
			ph.setTelbetixObject(so);
			row.getFields().add(ph);
		}
		// The index rows.size() was taken before this add, so it equals the new row's position.
		rows.add(row);
	}

	public void setConfPanel(InputPanel confPanel) {
		this.confPanel = confPanel;
	}

	public void setToEdit(MultipleConfiguratorRow toEdit) {
		this.toEdit = toEdit;
	}
}
