package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Collection;
import java.util.Map;

/**
 * Static helpers for the rows of a {@link TelbetixTable}.
 */
public final class TelbetixTableUtils {

	private TelbetixTableUtils() {
	}

	/**
	 * Gives the row an empty cell of the column's class (its canonical form plus ";") for each
	 * column whose code it lacks or maps to null; cells already there are kept. With no columns
	 * the row is left as given.
	 */
	public static void resolveRow(Collection<Column> columns, Map<String, TelbetixObject> row) {
		for (Column column : columns) {
			row.computeIfAbsent(column.getCode(), k -> new TelbetixObject(column.getCanonicalForm() + ";"));
		}
	}
}
