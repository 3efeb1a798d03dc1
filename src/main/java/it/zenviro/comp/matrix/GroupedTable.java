/*
 * Wraps a UITelbetixTable and replaces its rows with a grouped list. Each group gets a header row,
 * its data rows and optional SUM, COUNT and AVERAGE footer rows. Every grouped row carries a
 * marker in an extra hidden column and gets a 1-based rowKey. setGroupBy must be called before
 * groupRows. The wrapped component must be a Matrix, because the footers read its total and
 * average flags.
 */
package it.zenviro.comp.matrix;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTableUtils;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GroupedTable extends UITelbetixTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Footer markers use these names, e.g. "JG;FOOTER;SUM".
	 */
	public static enum GroupOperation {
		SUM, COUNT, AVERAGE
	}

	public static final String GROUPING_ROW_COLUMN_CODE = "groupingRowColumnCode";

	/**
	 * Stays empty until groupRows runs, so getRows and getRowCount report 0 before then.
	 */
	private List<Map<String, TelbetixObject>> groupedRows = new LinkedList<>();
	private Set<String> groupBy;
	private UITelbetixTable uiTelbetixTable;

	Set<String> getGroupBy() {
		return groupBy;
	}

	private UITelbetixTable getUITelbetixTable() {
		return uiTelbetixTable;
	}

	void setGroupBy(Set<String> groupBy) {
		this.groupBy = groupBy;
	}

	public GroupedTable(UITelbetixTable telbetixTable) {
		super(telbetixTable);
		this.uiTelbetixTable = telbetixTable;
	}

	/**
	 * Rebuilds the rows as header, data rows and footer rows per group; an empty source leaves no
	 * rows.
	 */
	public void groupRows() {
		if (!getWrapped().getRows().isEmpty()) {
			// Sorting first means the LinkedHashMap grouping lists groups, and the rows inside
			// them, in sorted order.
			getWrapped().sortBy(getGroupBy().toArray(new String[getGroupBy().size()]));
			Map<Map<String, TelbetixObject>, List<Map<String, TelbetixObject>>> groups = getWrapped().getRows().stream()
					.collect(Collectors.groupingBy(classifierBy(getGroupBy()), LinkedHashMap::new, Collectors.toList()));
			// A fresh list lets a repeated call rebuild the rows rather than append, and rowKey
			// numbering restarts at 1.
			groupedRows = new LinkedList<>();
			groups.forEach((groupKey, rowsOfGroup) -> {
				Map<String, TelbetixObject> header = createHeader(groupKey);
				addRow(header);
				rowsOfGroup.forEach(m -> {
					// mark as a data row of the group
					m.put(GROUPING_ROW_COLUMN_CODE, new TelbetixObject("JG;ROW;"));
					addRow(m);
				});
				addFooterRows(rowsOfGroup);
			});
		}
	}

	@Override
	public int getRowCount() {
		// Counts headers and footers too, not just the wrapped table's rows.
		return getRows().size();
	}

	/**
	 * Matching ignores case, so {"Q":["sum"]} satisfies "SUM".
	 */
	private boolean isPresent(Map<String, String[]> columnsAggregationValues, String aggFunction) {
		return columnsAggregationValues.values().stream().flatMap(vs -> Arrays.stream(vs))
				.filter(v -> aggFunction.equalsIgnoreCase(v)).findAny().isPresent();
	}

	private void addFooterRows(List<Map<String, TelbetixObject>> rowsOfGroup) {
		rowSum(rowsOfGroup);
		rowCount(rowsOfGroup);
		rowAVG(rowsOfGroup);
	}

	private void rowSum(List<Map<String, TelbetixObject>> rowsOfGroup) {
		// The sum row is computed even when no column asks for SUM. Each step builds a new row, so
		// columns without the total flag keep newEmptyRow's value.
		Map<String, TelbetixObject> r = rowsOfGroup.stream().reduce(newEmptyRow(), sumAccumulator(false));
		if (isPresent(((Matrix) getComponent()).getColumnTotalValue(), "SUM")) {
			r.put(GROUPING_ROW_COLUMN_CODE, new TelbetixObject("JG;FOOTER;" + GroupOperation.SUM));
			addRow(r);
			applyFormulas(r);
		}
	}

	private void rowCount(List<Map<String, TelbetixObject>> rowsOfGroup) {
		// Starting from zeros, each row adds 1 to the running value whatever it holds, so a
		// three-row group counts 3.
		Map<String, TelbetixObject> r = rowsOfGroup.stream().reduce(newCountRow(), countAccumulator(false));
		if (isPresent(((Matrix) getComponent()).getColumnTotalValue(), "COUNT")) {
			r.put(GROUPING_ROW_COLUMN_CODE, new TelbetixObject("JG;FOOTER;" + GroupOperation.COUNT));
			addRow(r);
			applyFormulas(r);
		}
	}

	private void rowAVG(List<Map<String, TelbetixObject>> rowsOfGroup) {
		// Averages use sums and counts over every eligible column (all=true), but only columns
		// flagged for average get a value in the footer.
		if (isPresent(((Matrix) getComponent()).getColumnTotalValue(), "AVG")) {
			Map<String, TelbetixObject> sumRowTmp = rowsOfGroup.stream().reduce(newEmptyRow(), sumAccumulator(true));
			Map<String, TelbetixObject> countRowTmp = rowsOfGroup.stream().reduce(newCountRow(), countAccumulator(true));
			Map<String, TelbetixObject> r = newEmptyRow();

			r.entrySet().stream()
					.filter(e -> e.getValue().isNumber())
					.filter(e -> null == getColumnByName(e.getKey()).getFormula()
							|| getColumnByName(e.getKey()).getFormula().isEmpty())
					.filter(e -> ((Matrix) getComponent()).getColumnHasAverage(e.getKey()))
					.forEach(e -> {
						TelbetixObject v = new TelbetixObject("NR;;");
						TelbetixObject sumObject = sumRowTmp.get(e.getKey());
						// The count is at least 1 because each group is non-empty. If the minimum
						// scale is 0, a sum of 7 over 2 rows gives 3.5, which rounds half-even to
						// 4, and 5 over 2 gives 2.
						BigDecimal avg = sumObject.asNumber().divide(countRowTmp.get(e.getKey()).asNumber(),
								sumObject.getMinimumScale(), BigDecimal.ROUND_HALF_EVEN);
						v.setCodiceFromNumber(avg);
						e.setValue(v);
					});

			r.put(GROUPING_ROW_COLUMN_CODE, new TelbetixObject("JG;FOOTER;" + GroupOperation.AVERAGE));
			addRow(r);
			applyFormulas(r);
		}
	}

	private Map<String, TelbetixObject> newCountRow() {
		Map<String, TelbetixObject> r = newEmptyRow();
		r.entrySet().stream()
				.filter(e -> !GROUPING_ROW_COLUMN_CODE.equals(e.getKey()))
				.forEach(e -> e.setValue(new TelbetixObject("NR;;0")));
		return r;
	}

	private BinaryOperator<Map<String, TelbetixObject>> sumAccumulator(boolean all) {
		return (m1, m2) -> {
			Map<String, TelbetixObject> r = newEmptyRow();
			r.entrySet().forEach(e -> {
				// Formula columns are left out here; only numeric, total-flagged ones are added
				// (or every numeric one when all is true).
				if ((null == getColumnByName(e.getKey()).getFormula()
						|| getColumnByName(e.getKey()).getFormula().isEmpty())
						&& e.getValue().isNumber() && (all || ((Matrix) getComponent()).getColumnHasTotal(e.getKey()))) {
					e.getValue().setCodiceFromNumber(
							m1.get(e.getKey()).asNumber().add(m2.get(e.getKey()).asNumber()));
				}
			});
			return r;
		};
	}

	private BinaryOperator<Map<String, TelbetixObject>> countAccumulator(boolean all) {
		return (m1, m2) -> {
			Map<String, TelbetixObject> r = newEmptyRow();
			r.entrySet().forEach(e -> {
				if (all || ((Matrix) getComponent()).getColumnHasCount(e.getKey())) {
					// Forcing the NR class lets a column that is not numeric still hold a count.
					e.getValue().setTelbetixClass(new TelbetixClass("NR", ""));
					e.getValue().setCodiceFromNumber(m1.get(e.getKey()).asNumber().add(BigDecimal.ONE));
				}
			});
			return r;
		};
	}

	private Map<String, TelbetixObject> createHeader(Map<String, TelbetixObject> groupKey) {
		Map<String, TelbetixObject> header = newEmptyRow();
		TelbetixObject so = new TelbetixObject("JG;HEADER;");
		// Group key Region=North, Year=2020 gives "Region = North, Year = 2020", using each
		// column's text and the formatter's rendering.
		so.setCodice(groupKey.entrySet().stream()
				.map(e -> getColumnByName(e.getKey()).getText() + " = "
						+ new TelbetixObjectFormatter().format(e.getValue()))
				.collect(Collectors.joining(", ")));
		header.put(GROUPING_ROW_COLUMN_CODE, so);
		return header;
	}

	@Override
	public TelbetixUIComponent getComponent() {
		return getUITelbetixTable().getComponent();
	}

	@Override
	public void addRow(Map<String, TelbetixObject> r) {
		// Rows are resolved against the columns before they are stored.
		TelbetixTableUtils.resolveRow(getColumns(), r);
		TelbetixTableUtils.addListenerIfRequired(getColumns(), r);
		groupedRows.add(r);
		r.remove("rowKey");
		// After the add, getRowCount is the row's 1-based position, so the first row gets "NR;;1".
		r.put("rowKey", new TelbetixObject("NR;;" + getRowCount()));
	}

	@Override
	public List<Map<String, TelbetixObject>> getRows() {
		return groupedRows;
	}

	/**
	 * Copies the row and keeps only the group-by entries, so rows sharing those values fall into
	 * the same group.
	 */
	public static Function<Map<String, TelbetixObject>, Map<String, TelbetixObject>> classifierBy(Set<String> groupBy) {
		return r -> {
			Map<String, TelbetixObject> group = new LinkedHashMap<>(r);
			group.keySet().retainAll(groupBy);
			return group;
		};
	}

	@Override
	public Collection<Column> getColumns() {
		return Collections.unmodifiableCollection(getColumnsMap().values());
	}

	@Override
	public Map<String, Column> getColumnsMap() {
		// Puts the marker column, with IO "H", into the map the wrapped table returns, on every
		// call.
		Map<String, Column> columnsMap = getWrapped().getColumnsMap();
		Column groupInfo = new Column(GROUPING_ROW_COLUMN_CODE);
		groupInfo.setIO("H");
		columnsMap.put(GROUPING_ROW_COLUMN_CODE, groupInfo);
		return columnsMap;
	}

}
