package it.zenviro.transformer.box;

import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;

/**
 * A box of a layout section: it shows one column of a table, either the column's value or, as a
 * label, the column's text.
 */
public class BoxObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every box from one BoxObjectTransformer holds the same table reference; fillLayout rebinds
	 * it box by box.
	 */
	private TelbetixTable data;
	private String columnName;
	private boolean columnText;
	/**
	 * Kept as the field's text; not checked against any component code.
	 */
	private String cmp;

	/**
	 * A box over the table's data; the table may be null when the panel has none.
	 */
	public BoxObject(TelbetixTable data) {
		this.data = data;
	}

	/**
	 * The table whose data the box shows; null when there is none.
	 */
	public TelbetixTable getData() {
		return data;
	}

	public void setData(TelbetixTable data) {
		this.data = data;
	}

	/**
	 * The code of the column the box shows; null when its layout field names none.
	 */
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		// Not checked against the table's columns; a name the table lacks is kept as given.
		this.columnName = columnName;
	}

	/**
	 * True makes the box show the column's text (its header, as a label) rather than its value;
	 * false, the default, shows the value.
	 */
	public void setColumnText(boolean columnText) {
		this.columnText = columnText;
	}

	public boolean isColumnText() {
		return columnText;
	}

	/**
	 * The component hint of the box's layout field (its Cmp attribute), e.g. "LAB"; null when
	 * none was given.
	 */
	public String getCmp() {
		return cmp;
	}

	public void setCmp(String cmp) {
		this.cmp = cmp;
	}
}
