package it.zenviro.transformer.box;

import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;

/**
 * A box of a layout section: it shows one column of a table, either the column's value or, as a
 * label, the column's text.
 */
public class BoxObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TelbetixTable data;
	private String columnName;
	private boolean columnText;

	/**
	 * A box over the table's data; the table may be null when the panel has none.
	 */
	public BoxObject(TelbetixTable data) {
		this.data = data;
	}

	/**
	 * The code of the column the box shows.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * True makes the box show the column's text (its header, as a label) rather than its value;
	 * false, the default, shows the value.
	 */
	public void setColumnText(boolean columnText) {
		this.columnText = columnText;
	}
}
