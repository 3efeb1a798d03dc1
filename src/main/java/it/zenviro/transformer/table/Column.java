package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

/**
 * A column of a {@link TelbetixTable}: its code, header text, object class, length, IO mode,
 * fill role, formula and the filter value the user set on it.
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String text;
	/**
	 * The object class written as tipo (its first two characters) followed by the parametro, e.g.
	 * "NR", "D8*YYMD", "J4ICO", "VOCOD_VER"; blank or null means no class.
	 */
	private String ogg;
	private String lun;
	/**
	 * "H" means hidden. Package-private, with no getter, so that the table can write it in its
	 * grid.
	 */
	String IO;
	private String fill;
	private String formula;
	private String columnFilterValue;

	public Column() {
	}

	public Column(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The header text, which may contain line breaks.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The object class, "" when the column has none.
	 */
	public String getOgg() {
		// Callers get "" rather than null, but isTelbetixClassDefined and the tipo and parametro
		// getters read the field itself.
		return ogg == null ? "" : ogg;
	}

	public void setOgg(String ogg) {
		this.ogg = ogg;
	}

	/**
	 * The length as "length;decimals", e.g. "10;2".
	 */
	public String getLun() {
		return lun;
	}

	public void setLun(String lun) {
		this.lun = lun;
	}

	public void setIO(String IO) {
		this.IO = IO;
	}

	/**
	 * The column role: "K01" marks the row-object column, "ASSE" a chart axis, "SERIE" a chart
	 * series, and "G", "M", "R" the roles tested by isGColumn, isMColumn and isRColumn.
	 */
	public String getFill() {
		return fill;
	}

	public void setFill(String fill) {
		this.fill = fill;
	}

	/**
	 * Null or empty means no formula.
	 */
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getColumnFilterValue() {
		return columnFilterValue;
	}

	public void setColumnFilterValue(String columnFilterValue) {
		this.columnFilterValue = columnFilterValue;
	}

	/**
	 * A column whose IO is "H" is hidden.
	 */
	public boolean isHidden() {
		return "H".equals(IO);
	}

	/**
	 * The class as "tipo;parametro", e.g. "NR;" for ogg "NR" and "J4;ICO" for "J4ICO"; a column
	 * without a class gives ";".
	 */
	public String getCanonicalForm() {
		return getTipo() + ";" + getParametro();
	}

	/**
	 * A new object of the column's class with an empty code; a column without a class gives an
	 * object with empty tipo and parametro.
	 */
	public TelbetixObject getColumnObject() {
		// A new object is built on each call, so changing it never changes the column. isDate,
		// isTime and isNumber build one each time as well.
		return new TelbetixObject(getTipo(), getParametro(), "");
	}

	public boolean isDate() {
		return getColumnObject().isDate();
	}

	public boolean isTime() {
		return getColumnObject().isTime();
	}

	public boolean isNumber() {
		return getColumnObject().isNumber();
	}

	/**
	 * True when ogg is not blank.
	 */
	public boolean isTelbetixClassDefined() {
		// A blank ogg such as "  " counts as no class, so getTipo and getParametro give "" for it
		// instead of cutting the blanks.
		return ogg != null && !ogg.isBlank();
	}

	/**
	 * A G column (fill "G") drives the group styling of the columns after it.
	 */
	public boolean isGColumn() {
		return "G".equals(fill);
	}

	/**
	 * An M column (fill "M") is skipped when looking for the column before another.
	 */
	public boolean isMColumn() {
		return "M".equals(fill);
	}

	/**
	 * An R column (fill "R") blanks a value that repeats the previous row's.
	 */
	public boolean isRColumn() {
		return "R".equals(fill);
	}

	/**
	 * The first two characters of ogg, or all of it when shorter; "" without a class.
	 */
	private String getTipo() {
		// Math.min keeps a one-character ogg in range: "N" gives tipo "N" and parametro "".
		// "J4ICO" gives "J4".
		return isTelbetixClassDefined() ? ogg.substring(0, Math.min(2, ogg.length())) : "";
	}

	/**
	 * What follows the tipo in ogg; "" without a class or parametro.
	 */
	private String getParametro() {
		return isTelbetixClassDefined() ? ogg.substring(Math.min(2, ogg.length())) : "";
	}
}
