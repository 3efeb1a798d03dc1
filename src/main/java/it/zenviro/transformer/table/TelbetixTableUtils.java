package it.zenviro.transformer.table;

import com.telbetix.interpreter.RowVariableContext;
import com.telbetix.interpreter.VariableContext;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Map;

/**
 * Static helpers for the rows of a {@link TelbetixTable}, and the evaluator of column formulas.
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

	/**
	 * Keeps the formula cells of the row in step with its other cells: for each column with a
	 * formula, in column order, puts the cell {@link #createFormulaCell} computes from the row as
	 * it is at that point, so a formula may use the formula columns before it. Cells of columns
	 * without a formula are left as they are.
	 */
	public static void addListenerIfRequired(Collection<Column> columns, Map<String, TelbetixObject> row) {
		for (Column column : columns) {
			// A null or empty formula leaves the column's cell as it was resolved or given.
			if (column.getFormula() != null && !column.getFormula().isEmpty()) {
				// The context is rebuilt for each formula column, so it includes the cell the
				// previous formula just put.
				row.put(column.getCode(), createFormulaCell(createRowContext(row), column));
			}
		}
	}

	/**
	 * The row as a context to evaluate formulas against: each cell under its column code, as its
	 * primitive literal in parentheses, e.g. "(12.5)", "(-3)" or "('AB')" (the form Matrix builds
	 * for its footer). Null cells are left out.
	 */
	public static RowVariableContext createRowContext(Map<String, TelbetixObject> row) {
		RowVariableContext ctx = new RowVariableContext();
		row.forEach((code, cell) -> {
			if (cell != null) {
				// A column whose cell is null is absent from the context, so a formula using it
				// reads 0.
				ctx.put(code, "(" + cell.getAsPrimitiveLiteral() + ")");
			}
		});
		return ctx;
	}

	/**
	 * A new cell of the column's class whose code is the value of the column's formula against the
	 * context ({@link #evaluateFormula}), rounded half-even to the decimals of the column's length:
	 * "10;2" gives two decimals. A length that is null or has no decimals part keeps the scale the
	 * evaluation gave, e.g. 3.5 * 2 gives "7.0".
	 */
	public static TelbetixObject createFormulaCell(VariableContext ctx, Column column) {
		BigDecimal value = evaluateFormula(column.getFormula(), ctx);
		String[] lun = column.getLun() == null ? new String[0] : column.getLun().split(";");
		// Only a decimals part of digits alone sets the scale: "10;2" rounds 3.456 to 3.46, while
		// "10" or "10;x" keeps the evaluated scale.
		if (lun.length > 1 && lun[1].trim().matches("\\d+")) {
			value = value.setScale(Integer.parseInt(lun[1].trim()), RoundingMode.HALF_EVEN);
		}
		TelbetixObject cell = new TelbetixObject(column.getCanonicalForm() + ";");
		cell.setCodiceFromNumber(value);
		return cell;
	}

	/**
	 * Evaluates an arithmetic formula, such as "(A-B)*2" or the Formulas form "A;+;B": every ';'
	 * is dropped first, so the latter reads "A+B". A formula holds numbers ("12", "0.5"), the
	 * operators + - * / with the usual precedence, unary minus, parentheses and blanks, and
	 * identifiers: a letter followed by letters, digits or '_'. An identifier is a variable of the
	 * context, found as {@link VariableContext#evaluateExpression} finds "[NAME]" (ignoring case,
	 * then in the ancestors), and its value is read as a formula of numbers alone, e.g. "(12.5)" or
	 * "(-3)". An unknown identifier, an empty value or a value that is no such formula ("('AB')")
	 * counts as 0, as does every identifier when the context is null.
	 * <p>
	 * Division is at scale 10 with half-even rounding, trailing zeros stripped: 10 / 4 gives 2.5.
	 * A null or empty formula, a syntax error or a division by zero gives BigDecimal.ZERO instead of
	 * an exception, so a bad formula cannot break the table that shows it.
	 */
	public static BigDecimal evaluateFormula(String formula, VariableContext ctx) {
		try {
			// A null formula becomes "", which factor rejects as an unexpected end, so it yields
			// ZERO through the catch below.
			return new FormulaParser(formula == null ? "" : formula.replace(";", ""), ctx).parse();
		} catch (IllegalArgumentException | ArithmeticException e) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Recursive-descent parser of one formula; it throws IllegalArgumentException on a syntax error
	 * and ArithmeticException on a division by zero.
	 */
	private static final class FormulaParser {

		private final String text;
		private final VariableContext ctx;
		private int pos;

		FormulaParser(String text, VariableContext ctx) {
			this.text = text;
			this.ctx = ctx;
		}

		BigDecimal parse() {
			BigDecimal value = sum();
			// The whole text must be consumed: "1 2" reads 1 and then fails at '2'.
			if (peek() != -1) {
				throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in " + text);
			}
			return value;
		}

		private BigDecimal sum() {
			BigDecimal value = product();
			// The loop makes + and - left-associative: "10-3-2" is (10-3)-2 = 5.
			for (int op = peek(); op == '+' || op == '-'; op = peek()) {
				pos++;
				value = op == '+' ? value.add(product()) : value.subtract(product());
			}
			return value;
		}

		private BigDecimal product() {
			BigDecimal value = factor();
			for (int op = peek(); op == '*' || op == '/'; op = peek()) {
				pos++;
				BigDecimal right = factor();
				// 1 / 3 gives 0.3333333333; stripping makes 6 / 2 give 3 rather than 3.0000000000.
				value = op == '*' ? value.multiply(right)
						: value.divide(right, 10, RoundingMode.HALF_EVEN).stripTrailingZeros();
			}
			return value;
		}

		private BigDecimal factor() {
			int c = peek();
			int start = pos;
			// Unary minus takes a single factor, so "-2*3" is (-2)*3, "2*-3" works and "--2" is 2.
			if (c == '-') {
				pos++;
				return factor().negate();
			}
			if (c == '(') {
				pos++;
				BigDecimal value = sum();
				if (peek() != ')') {
					throw new IllegalArgumentException("Missing ')' at " + pos + " in " + text);
				}
				pos++;
				return value;
			}
			// A number may start with '.': ".5" reads as 0.5.
			if (Character.isDigit(c) || c == '.') {
				while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
					pos++;
				}
				// "1.2.3" makes BigDecimal throw NumberFormatException, an IllegalArgumentException
				return new BigDecimal(text.substring(start, pos));
			}
			if (Character.isLetter(c)) {
				while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
					pos++;
				}
				// An unknown name stays "[NAME]", which is no formula of numbers and so gives 0.
				return ctx == null ? BigDecimal.ZERO
						: evaluateFormula(ctx.evaluateExpression("[" + text.substring(start, pos) + "]"), null);
			}
			throw new IllegalArgumentException((c == -1 ? "Unexpected end" : "Unexpected '" + (char) c + "'") + " at "
					+ pos + " in " + text);
		}

		/**
		 * Skips blanks and gives the next character without consuming it, or -1 at the end.
		 */
		private int peek() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			// A char is never negative, so -1 cannot clash with a real character.
			return pos < text.length() ? text.charAt(pos) : -1;
		}
	}
}
