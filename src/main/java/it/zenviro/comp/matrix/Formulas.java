/*
 * Parses a pipe-separated list of formula entries into Column objects keyed by their code. The
 * constructor builds the map at once through init, so the map is complete as soon as the object
 * exists. Entries matching the ATT pattern are dropped before parsing, and empty entries are
 * skipped. Collectors.toMap throws IllegalStateException when two entries yield the same code.
 */
package it.zenviro.comp.matrix;

import it.zenviro.transformer.table.Column;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Formulas {

	public static final String ATTRIBUTE_NAME = "Formulas";

	private final String formulas;
	private final Map<String, Column> formulasColumnMap;

	/**
	 * A null formulas string makes init throw NullPointerException.
	 */
	public Formulas(String formulas) {
		this.formulas = formulas;
		this.formulasColumnMap = new LinkedHashMap<>();
		init();
	}

	private void init() {
		String fs = getFormulas();
		// Split on pipes with surrounding whitespace removed; empty entries, such as the one after
		// a trailing pipe, are skipped.
		String[] formulaArray = fs.trim().split("\\s*\\|\\s*", -1);
		formulasColumnMap.putAll(Arrays.stream(excludeExtraColumns(formulaArray))
				.filter(formula -> !formula.isEmpty())
				.map(formula -> build(formula))
				.collect(Collectors.toMap(c -> c.getCode(), Function.identity())));
	}

	public Map<String, Column> getFormulasColumnMap() {
		return formulasColumnMap;
	}

	/**
	 * Fields are code;text;formula...;lun-a;lun-b;object, and the formula may itself contain ';'.
	 * "F1;Total;A+B;10;2;NR" gives text Total, ogg NR, lun "10;2" and formula "A+B" (skip 2, limit
	 * 6-5=1), with code F1. A blank code falls back to the formula. Fewer than five fields make
	 * limit negative and throw.
	 */
	private static Column build(String entry) {
		Column column = new Column();
		String[] fields = entry.split(";", -1);
		String text = fields[1];
		String object = fields[fields.length - 1];
		column.setText(text);
		column.setOgg(object);
		column.setLun(fields[fields.length - 3] + ";" + fields[fields.length - 2]);
		column.setFormula(Arrays.stream(fields).skip(2).limit(fields.length - 3 - 2).collect(Collectors.joining(";")));
		String code = fields[0].trim().isEmpty() ? column.getFormula() : fields[0];
		column.setCode(code);
		return column;
	}

	public String getFormulas() {
		return formulas;
	}
	
	/**
	 * Filters out the entries that have an ATT field after two ';'-separated fields.
	 */
	private static String[] excludeExtraColumns(String[] formulasArray) {
		// The whole entry must match, so "C;T;A+B;ATT;1" is excluded while "C;T;A+B;1;2;ATT" is
		// kept.
		return Arrays.stream(formulasArray)
				.filter(f -> !(f.matches(".*;.*;ATT(.*)")))
				.toArray(size -> new String[size]);
	}
}
