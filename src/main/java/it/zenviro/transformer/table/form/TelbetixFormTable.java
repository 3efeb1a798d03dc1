package it.zenviro.transformer.table.form;

import it.zenviro.transformer.smeupobj.input.InputDataContext;
import it.zenviro.transformer.smeupobj.input.InputFieldTelbetixTable;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;

/**
 * A form over one row of a table: one {@link InputFieldTelbetixTable} per column, in column
 * order, each bound to the cell of its column in that row. The row need not exist yet: a form
 * built on an empty table shows the row added to the table later (a new record). The row count,
 * the debug info and the grid are the table's.
 */
public class TelbetixFormTable extends TelbetixForm {

	private static final long serialVersionUID = 1L;

	private final TelbetixTable table;

	/**
	 * @param table the table whose columns give the fields
	 * @param rowIndex the position of the form's row in the table
	 * @param ctx the component that shows the form; the fields read nothing from it
	 */
	public TelbetixFormTable(TelbetixTable table, int rowIndex, InputDataContext ctx) {
		this.table = table;
		// Fields are made once, here: a column added to the table later gets no field.
		for (Column column : table.getColumns()) {
			getInputFieldList().add(new InputFieldTelbetixTable(table, rowIndex, column.getCode()));
		}
	}

	@Override
	public int getRowCount() {
		// Read from the table on each call, so rows added after the form was built are counted.
		return table.getRowCount();
	}

	@Override
	public String getDebugInfo() {
		return table.getDebugInfo();
	}

	/**
	 * The table's columns and rows as XML, in the form {@link TelbetixTable#getGrid()} writes.
	 */
	public String getGrid() {
		return table.getGrid();
	}
}
