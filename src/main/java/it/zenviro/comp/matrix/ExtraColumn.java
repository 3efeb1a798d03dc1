package it.zenviro.comp.matrix;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;

import java.io.Serializable;
import java.util.Map;

/**
 * A column that a matrix shows beside the columns of its data (see
 * {@link ExtendedTable#addExtraColumns}), with its cells keyed by the code of the "rowKey" cell
 * of the row each belongs to, e.g. "1" for the first row.
 */
public class ExtraColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Column column;
	private final Map<String, TelbetixObject> cells;

	public ExtraColumn(Column column, Map<String, TelbetixObject> cells) {
		this.column = column;
		// The map is kept as given, not copied, so later changes to it show in getCells and in
		// rows filled afterwards.
		this.cells = cells;
	}

	public Column getColumn() {
		return column;
	}

	/**
	 * The cells by row key code; a row missing here gets an empty cell.
	 */
	public Map<String, TelbetixObject> getCells() {
		return cells;
	}
}
