package it.zenviro.comp.matrix;

import com.telbetix.interpreter.RowVariableContext;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * A table bound to the UI component that shows it. It wraps another table (possibly itself a
 * UITelbetixTable) and passes every table member on to it, so rows, columns and filter values set
 * through the wrapper live in the wrapped table. getColumnByName, getVisibleColumns, newEmptyRow
 * and applyFormulas go through getColumns, getColumnsMap and getRows, so that a subclass which
 * overrides those (GroupedTable) is seen by them too.
 */
public class UITelbetixTable implements TelbetixTable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(UITelbetixTable.class.getName());

	private final TelbetixTable wrapped;
	/**
	 * Not final: stays null until setComponent binds the table.
	 */
	private TelbetixUIComponent component;

	public UITelbetixTable(TelbetixTable wrapped) {
		this.wrapped = wrapped;
	}

	public TelbetixTable getWrapped() {
		return wrapped;
	}

	/**
	 * The component this table is bound to; null until setComponent is called.
	 */
	public TelbetixUIComponent getComponent() {
		return component;
	}

	/**
	 * Binds the table to the component and adds the computed columns of the component's Formulas
	 * attribute (see {@link Formulas}) to the wrapped table's columns, after the columns it holds:
	 * a column whose code the table already has is not replaced. The cells of the added columns are
	 * computed in every row. A Formulas value that the Formulas class cannot read (an entry with
	 * fewer than five ';' fields, or two entries with the same code) adds nothing and is logged.
	 */
	public void setComponent(TelbetixUIComponent component) {
		this.component = component;
		String value = component.getAttributeValue(Formulas.ATTRIBUTE_NAME);
		// A missing or blank attribute binds the table and adds no columns.
		if (value == null || value.isBlank()) {
			return;
		}
		Collection<Column> formulaColumns;
		// The component is already bound, so getComponent works even when the attribute cannot be
		// read and no column is added.
		try {
			formulaColumns = new Formulas(value).getFormulasColumnMap().values();
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "Cannot read the Formulas attribute: " + value, e);
			return;
		}
		// Columns are added one at a time, so a formula can read the cells of a formula column
		// added before it in the same pass.
		for (Column column : formulaColumns) {
			// putIfAbsent gives the column already there, so only a code the table lacked gets
			// cells computed; an existing column keeps its cells.
			if (getColumnsMap().putIfAbsent(column.getCode(), column) == null) {
				// A fresh context per row, so each formula reads only its own row's cells.
				getRows().forEach(row -> row.put(column.getCode(), createCellTelbetixObject(
						TelbetixTableUtils.createRowContext(row), column)));
			}
		}
	}

	/**
	 * A new row that is not added to the table, holding an empty cell of each column's class (its
	 * canonical form plus ";") under each code of getColumns.
	 */
	public Map<String, TelbetixObject> newEmptyRow() {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		// Codes come from getColumns, not from the wrapped table, so a subclass's columns shape
		// the row.
		getColumns().forEach(c -> row.put(c.getCode(), new TelbetixObject(c.getCanonicalForm() + ";")));
		return row;
	}

	/**
	 * Recomputes, in column order, the cell of each column of getColumns that has a formula, from
	 * the row's cells at that point (see {@link #createCellTelbetixObject}).
	 */
	public void applyFormulas(Map<String, TelbetixObject> row) {
		for (Column column : getColumns()) {
			// A null or empty formula leaves the row's cell as it is.
			if (column.getFormula() != null && !column.getFormula().isEmpty()) {
				// The context is rebuilt for each column, so a formula sees the new values of
				// formula columns before it and the old values of those after it.
				row.put(column.getCode(), createCellTelbetixObject(TelbetixTableUtils.createRowContext(row), column));
			}
		}
	}

	/**
	 * A new cell of the column's class holding the value of the column's formula, whose names are
	 * column codes resolved from the context, rounded half-even to the decimals of the column's
	 * length ("10;2" gives two). An unknown name counts as 0, and a formula that cannot be
	 * evaluated (a syntax error, a division by zero) gives 0; see
	 * {@link TelbetixTableUtils#evaluateFormula}.
	 */
	public TelbetixObject createCellTelbetixObject(RowVariableContext ctx, Column column) {
		// Overriding this changes both the cells setComponent adds and those applyFormulas
		// recomputes.
		return TelbetixTableUtils.createFormulaCell(ctx, column);
	}

	@Override
	public List<Map<String, TelbetixObject>> getRows() {
		return wrapped.getRows();
	}

	@Override
	public Collection<Column> getColumns() {
		return wrapped.getColumns();
	}

	@Override
	public Map<String, Column> getColumnsMap() {
		return wrapped.getColumnsMap();
	}

	@Override
	public Column getColumnByName(String code) {
		// Goes through getColumnsMap rather than the wrapped table, so an override of that map is
		// seen here.
		return getColumnsMap().get(code);
	}

	@Override
	public List<String> getColumnNames() {
		return wrapped.getColumnNames();
	}

	@Override
	public List<Column> getVisibleColumns() {
		// A new list on each call, in the order of getColumns.
		return getColumns().stream().filter(c -> !c.isHidden()).collect(Collectors.toList());
	}

	@Override
	public Column getPrevColumn(String code) {
		return wrapped.getPrevColumn(code);
	}

	@Override
	public Column getPrevGColumn(String code) {
		return wrapped.getPrevGColumn(code);
	}

	@Override
	public void addRow(Map<String, TelbetixObject> r) {
		wrapped.addRow(r);
	}

	@Override
	public void addEmptyRow() {
		wrapped.addEmptyRow();
	}

	@Override
	public int getRowCount() {
		return wrapped.getRowCount();
	}

	@Override
	public void sortBy(String... columnCodes) {
		wrapped.sortBy(columnCodes);
	}

	@Override
	public TelbetixObject sum(Column column) {
		return wrapped.sum(column);
	}

	@Override
	public TelbetixObject count(Column column) {
		return wrapped.count(column);
	}

	@Override
	public TelbetixObject avg(Column column) {
		return wrapped.avg(column);
	}

	@Override
	public String getDebugInfo() {
		return wrapped.getDebugInfo();
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return wrapped.getMessages();
	}

	@Override
	public Setup getSetup() {
		return wrapped.getSetup();
	}

	@Override
	public String getVariables() {
		return wrapped.getVariables();
	}

	@Override
	public String getGrid() {
		return wrapped.getGrid();
	}

	@Override
	public UIPopup getUIPopup() {
		return wrapped.getUIPopup();
	}
}
