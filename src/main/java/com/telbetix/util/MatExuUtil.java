package com.telbetix.util;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.util.TelbetixUtils;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.util.Map;

/**
 * Cell styling shared by the matrix (EXB) and the update matrix (EXU) when they show rows as maps
 * of column code to cell.
 */
public final class MatExuUtil {

	private MatExuUtil() {
	}

	/**
	 * The style class of the row's cell in the column, by the rules of UpdateMatrix.getCellClass:
	 * <ul>
	 * <li>"" for a null row or column;</li>
	 * <li>"iconCell" for the classes J4;ICO, J4;WEBICO, J4;BTN and VO;COD_VER, before any other
	 * check;</li>
	 * <li>"-telbetix-cell-G " and the safe class "cell-G-" + value when the nearest earlier column
	 * that is not an M column is a G column (its value in this row), or else when the nearest
	 * earlier G column's value in this row ends in "1";</li>
	 * <li>for an NR cell, "numberCell infiniteNumber" for "\u221E" or "---", otherwise
	 * "numberCell negativeNumber" or "numberCell number";</li>
	 * <li>"obj" for a cell of any other class, and "" for a cell without a class or no cell.</li>
	 * </ul>
	 * The earlier columns come from the table; the row must hold a cell for the G column that
	 * decides the group styling.
	 */
	public static String getCellClass(TelbetixTable table, Map<String, TelbetixObject> row, Column column) {
		if (row == null || column == null) {
			return "";
		}
		String canonicalForm = column.getCanonicalForm();
		// Icon classes are checked first, so an icon cell never gets group styling, even right
		// after a G column.
		if ("J4;ICO".equals(canonicalForm) || "J4;WEBICO".equals(canonicalForm) || "J4;BTN".equals(canonicalForm)
				|| "VO;COD_VER".equals(canonicalForm)) {
			return "iconCell";
		}
		// M columns are skipped, so an M column between a G column and this one keeps the group.
		Column prev = table.getPrevColumn(column.getCode());
		// Taken from the column itself, so the M-column skipping below does not change it.
		Column prevGCol = table.getPrevGColumn(column.getCode());
		// With columns G, M, M, this one, the walk lands on G and the group applies.
		while (prev != null && prev.isMColumn()) {
			prev = table.getPrevColumn(prev.getCode());
		}
		if (prev != null && prev.isGColumn()) {
			// The row must hold the G column's cell; a missing cell throws here. With G value
			// "A1", the classes are "-telbetix-cell-G " and the secure form of "cell-G-A1".
			return "-telbetix-cell-G " + TelbetixUtils.getSecureTelbetixStyleClass("cell-G-" + row.get(prev.getCode()).getCodice());
		} else if (prevGCol != null && row.get(prevGCol.getCode()).getCodice().endsWith("1")) {
			return "-telbetix-cell-G " + TelbetixUtils.getSecureTelbetixStyleClass("cell-G-" + row.get(prevGCol.getCode()).getCodice());
		}
		TelbetixObject telbetixObject = row.get(column.getCode());
		if (telbetixObject != null && telbetixObject.isNumber()) {
			// The infinity sign and "---" are numeric placeholders, never positive or negative.
			if ("\u221E".equals(telbetixObject.getCodice()) || "---".equals(telbetixObject.getCodice())) {
				return "numberCell infiniteNumber";
			}
			return TelbetixObjectFormatter.isNegative(telbetixObject) ? "numberCell negativeNumber" : "numberCell number";
		} else if (telbetixObject != null && !telbetixObject.getTipo().trim().isEmpty()) {
			return "obj";
		}
		return "";
	}
}
