package it.zenviro.comp.matrix;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;

import java.util.List;
import java.util.Map;

/**
 * A table that adds extra columns, with their cells, to the table it wraps. The columns and cells
 * go into the wrapped table itself, so the wrapper need not be kept once they are added.
 */
public class ExtendedTable extends UITelbetixTable {

	private static final long serialVersionUID = 1L;

	public ExtendedTable(UITelbetixTable table) {
		super(table);
	}

	/**
	 * Puts each extra column, in list order, into the wrapped table's columns after those it holds
	 * (a column with the same code is replaced in place), and into each row of the wrapped table the
	 * extra column's cell for the code of the row's "rowKey" cell. A row that has no key, or whose
	 * key the extra column has no cell for, gets an empty cell of the column's class.
	 */
	public void addExtraColumns(List<ExtraColumn> extraColumns) {
		for (ExtraColumn extra : extraColumns) {
			Column column = extra.getColumn();
			// getColumnsMap passes on to the wrapped table, so the column lands there, not in this
			// wrapper.
			getColumnsMap().put(column.getCode(), column);
			for (Map<String, TelbetixObject> row : getRows()) {
				TelbetixObject rowKey = row.get("rowKey");
				// Looked up by the key's code: the row whose rowKey code is "1" takes the cell
				// stored under "1".
				TelbetixObject cell = rowKey == null ? null : extra.getCells().get(rowKey.getCodice());
				// The empty cell is made as in newEmptyRow, so every row holds a cell under each
				// extra column's code.
				row.put(column.getCode(), cell != null ? cell : new TelbetixObject(column.getCanonicalForm() + ";"));
			}
		}
	}
}
