/*
 * Backs a table UI component: setData wraps an incoming table for display, optionally adds extra
 * columns and groups rows, then parses the component's attributes into per-column totals, filters,
 * sort directions and widths. Rendering code reads those results through the getters, while most
 * other methods turn setup attributes into flags with Yes/No checks and defaults, or pass cell and
 * button details to BoxExbUtil and MatExuUtil. Footer values come from avg, count or sum on the
 * data table, or from a formula evaluated over a one-row table of those aggregates. setData must
 * run before the total, filter, sort and width queries, since it builds the maps they read; the
 * remaining fields hold iteration, selection and menu state that callers set.
 */
package it.zenviro.comp.matrix;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.interpreter.RowVariableContext;
import com.telbetix.util.BoxExbUtil;
import com.telbetix.util.MatExuUtil;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.StylesContainer;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.box.BoxObject;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.util.TelbetixUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class Matrix extends BasicTelbetixUIComponent implements StylesContainer {
	private static final long serialVersionUID = 1L;
	/**
	 * The two values viewMode takes; setExbView and setInpView switch between them, and isExbView
	 * and isInpView test them.
	 */
	private static final int EXB_MODE = 0;
	private static final int INP_MODE = 1;

	/**
	 * Returns "" for null. For an image object it returns its code, cut to the first three
	 * ";"-separated parts when it has an image badge and more than three parts, so "a;b;c;d" gives
	 * "a;b;c". For any other object it returns the canonical form.
	 */
	public static String getCellImageName(TelbetixObject telbetixObject) {
		if (null == telbetixObject) {
			return "";
		} else {
			if (telbetixObject.isImage()) {
				String codice = telbetixObject.getCodice();
				if (telbetixObject.objHasImageBadge()) {
					String[] split = codice.split(";");
					if (split.length > 3) {
						return split[0] + ";" + split[1] + ";" + split[2];
					}
				}
				return codice;
			}
			return telbetixObject.getCanonicalForm();
		}
	}

	public static String getImageLibrary(TelbetixObject so) {
		return BoxExbUtil.getImageLibrary(so);
	}

	public static boolean renderButton(TelbetixObject so) {
		return BoxExbUtil.renderButton(so);
	}

	public static boolean renderCommandLink(TelbetixObject so) {
		return BoxExbUtil.renderCommandLink(so);
	}

	private TelbetixTable data = null;
	private List<ExtraColumn> extraColumns = null;
	private Map<String, TelbetixObject> selectedRow;
	private boolean columnsFiltersActive = false;
	private boolean columnsTotalsActive = false;
	private boolean columnsSortActive = false;
	private static final String ALL = "*ALL";
	private static final String FILTER = "Filter";
	private static final String DFT_TOTAL = "DftTotal";
	private static final String DFT_SORT = "DftSort";
	private static final String SHW_TOTAL = "ShowTotal";
	private static final String ENABLE_SORT = "EnableSort";
	private static final String SUM = "SUM";
	private static final String COUNT = "COUNT";
	private static final String AVERAGE = "AVG";
	private static final String ROWS_PER_PAGE = "RowsPerPage";
	private static final String COLS_WIDTH = "ColsWidth";
	private Boolean columnHasTotal;
	private Boolean columnHasCount;
	private Boolean columnHasAverage;
	private Boolean columnHasSort;
	private static final String SHOW_FILTER = "ShowFilter";
	/**
	 * Column code to the operations listed for it in DftTotal, rebuilt by each setData; the key
	 * *ALL applies SUM to every column in getColumnHasTotal.
	 */
	private Map<String, String[]> columnTotalValue;
	private Map<String, Boolean> columnSortValue;
	private Map<String, Integer> columnColsWidth;
	private String columnCode;
	private List<NodeLayout<LinkedList<BoxObject>>> layouts;
	private TelbetixObject lastObject;
	private Column lastColumn;
	private List<Column> currentVisibleColumns;
	private Iterator<Column> currentVisibleColumnsIterator;
	private Iterator<TelbetixObject> currentIterator;
	/**
	 * Stays -1 until a caller sets a row index through setCurrentRow.
	 */
	private int currentRow = -1;
	private static final String SCROLLABLE = "Scrollable";
	private static final String SCROLL_HEIGHT = "ScrollHeight";
	private static final String SCROLL_WIDTH = "ScrollWidth";
	private static final String FIXED_L_COL = "FixedLCol";
	private static final String FIXED_T_ROW = "FixedTRow";
	private Matrix lastMatrix;
	private TelbetixTreeNode rowObjectMenu;
	private TelbetixTreeNode defaultRowObjectMenu;

	private int viewMode = EXB_MODE;
	private List<FilterTag> filterTags;

	/**
	 * True only for buttons whose icon does not start with "J4;WEBICO;"; getCssClass strips that
	 * prefix and returns the remaining class itself.
	 */
	public boolean addCssClass(TelbetixObject telbetixObject) {
		return telbetixObject.isButton() && !buttonIcon(telbetixObject).startsWith("J4;WEBICO;");
	}

	public String buttonIcon(TelbetixObject so) {
		return BoxExbUtil.buttonIcon(so);
	}

	/**
	 * Flips the filter row state unless ShowFilter resolves to "No"; when ShowFilter is absent or
	 * empty, or set to any other value, the state is toggled.
	 */
	public void changeColumnsFilterState() {
		if (!existsAndNotEmptyAttribute(SHOW_FILTER)) {
			columnsFiltersActive = !isColumnsFiltersActive();
		} else {
			if (existsAndNotEmptyAttribute(SHOW_FILTER)
					&& !"No".equalsIgnoreCase(getResolvedAttributeValue(SHOW_FILTER))) {
				columnsFiltersActive = !isColumnsFiltersActive();
			}
		}

	}

	public void changeColumnsTotalsState() {
		columnsTotalsActive = !isColumnsTotalsActive();
	}

	/**
	 * Defaults to ascending (false) when the column has no DftSort entry; the getColumnHasSort
	 * check keeps the unboxing of the map value from meeting null.
	 */
	public boolean columnSortDescend(String colName) {
		boolean descend = false;
		if (getColumnHasSort(colName)) {
			descend = columnSortValue.get(colName);
		}
		return descend;
	}

	/**
	 * Returns null when the column does not exist or when it has neither a formula nor an
	 * aggregate configured.
	 */
	public TelbetixObject footerColumnValue(String colName) {

		TelbetixObject columnFootValue = null;
		Column column = getData().getColumnByName(colName);
		if (null != column) {
			// A formula, from the column or from the Formulas attribute, takes priority over the
			// plain aggregates.
			String pureMathFormula = getPureMathFormula(colName);
			if (!"".equals(pureMathFormula)) {
				Column uIColumn = new Column();
				uIColumn.setCode(colName);
				uIColumn.setOgg(column.getOgg());
				uIColumn.setLun(column.getLun());
				uIColumn.setFormula(pureMathFormula);
				UITelbetixTable uITelbetixTable = footerTable();
				RowVariableContext rowVariableContext = new RowVariableContext();
				// Binds each column code to the primitive literal of its footer value, wrapped in
				// parentheses, taken from the single row that footerTable builds; the formula is
				// then evaluated against these bindings.
				rowVariableContext.putAll(
						uITelbetixTable.getWrapped().getRows().get(0).entrySet().stream().collect(
								Collectors.toMap(e -> e.getKey(), e -> "(" + e.getValue().getAsPrimitiveLiteral() + ")")));
				columnFootValue = uITelbetixTable.createCellTelbetixObject(rowVariableContext, uIColumn);
			} else {

				// The order of the checks sets the precedence: average, then count, then sum. A
				// column listing several operations shows only the first one that matches.
				if (getColumnHasAverage(colName)) {
					columnFootValue = getData().avg(column);
				} else if (getColumnHasCount(colName)) {
					columnFootValue = getData().count(column);
				} else if (getColumnHasTotal(colName)) {
					columnFootValue = getData().sum(column);
				}
			}
		}
		return columnFootValue;
	}

	/**
	 * The column must exist, since its formula is read without a null check; footerColumnValue
	 * checks this before calling. When the column has no formula, the Formulas attribute is split
	 * on "|" (ignoring surrounding spaces) and the first entry that starts with the column name
	 * supplies its third ";" field. For example, "TOT;X;A+B" gives "A+B" for column TOT. The loop
	 * stops at that first match even when it has fewer than three fields, and "" is returned.
	 */
	private String getPureMathFormula(String colName) {
		String pureMathFormula = "";
		Column column = getData().getColumnByName(colName);
		String formula = column.getFormula();
		if (null != formula && !formula.isEmpty()) {
			pureMathFormula = formula;
		} else {
			if (existsAndNotEmptyAttribute("Formulas")) {
				String formulas = getAttributeValue("Formulas");
				String[] thisFormulas = formulas.split("\\s*\\|\\s*", -1);
				for (String f : thisFormulas) {
					if (f.startsWith(colName)) {
						String[] formulaFields = f.substring(f.indexOf(colName)).split(";");
						if (formulaFields.length > 2) {
							pureMathFormula = formulaFields[2];
						}
						break;
					}
				}

			}
		}
		return pureMathFormula;
	}

	/**
	 * Builds a one-row table holding one object per column, created from the column's canonical
	 * form. Its code is replaced by the column's average, count or sum using the same precedence
	 * as footerColumnValue; columns without an aggregate keep the object as created.
	 */
	private UITelbetixTable footerTable() {
		Map<String, TelbetixObject> row = new HashMap<String, TelbetixObject>();
		for (Column column : getData().getColumns()) {
			TelbetixObject telbetixObject = new TelbetixObject(column.getCanonicalForm());
			String colCode = column.getCode();
			if (getColumnHasAverage(colCode)) {
				telbetixObject.setCodice(getData().avg(column).getCodice());
			} else if (getColumnHasCount(colCode)) {
				telbetixObject.setCodice(getData().count(column).getCodice());
			} else if (getColumnHasTotal(colCode)) {
				telbetixObject.setCodice(getData().sum(column).getCodice());
			}
			row.put(colCode, telbetixObject);
		}
		TelbetixTable telbetixTable = new TelbetixTableImpl();
		telbetixTable.addRow(row);
		return new UITelbetixTable(telbetixTable);
	}

	/**
	 * Grouping rows carry a "groupingRowColumnCode" entry, and its parameter becomes the class
	 * suffix, so parameter 1 gives "GR-1"; ordinary rows and null get "".
	 */
	public String getGroupedCellClass(Map<String, TelbetixObject> myRow) {
		String styleClass = "";
		if (null != myRow && myRow.containsKey("groupingRowColumnCode")) {
			TelbetixObject type = myRow.get("groupingRowColumnCode");
			styleClass = "GR-" + type.getParametro();
		}
		return styleClass;
	}

	public String getBtnText(TelbetixObject so) {
		return BoxExbUtil.getBtnText(so);
	}

	public String getBtnTooltip(TelbetixObject so) {
		return BoxExbUtil.getBtnTooltip(so);
	}

	public String getCellClass(Map<String, TelbetixObject> myRow, Column column) {
		return MatExuUtil.getCellClass(getData(), myRow, column);
	}

	@Override
	public String getClassId() {
		// Formats the normalized id as a class selector with a trailing space, so id X gives ".X
		// ".
		return "." + getNormId() + " ";
	}

	public String getColumnCode() {
		return columnCode;
	}

	public Map<String, Integer> getColumnColsWidth() {
		return columnColsWidth;
	}

	/**
	 * The result is also stored in columnHasAverage and overwritten on every call. Only the
	 * column's own DftTotal entries count; *ALL is not consulted here or for counts.
	 */
	public Boolean getColumnHasAverage(String colName) {
		columnHasAverage = false;
		if (null != columnTotalValue && null != columnTotalValue.get(colName)
				&& Arrays.asList(columnTotalValue.get(colName)).contains(AVERAGE)) {
			columnHasAverage = true;
		}
		return columnHasAverage;
	}

	public Boolean getColumnHasCount(String colName) {
		columnHasCount = false;
		if (null != columnTotalValue && null != columnTotalValue.get(colName)
				&& Arrays.asList(columnTotalValue.get(colName)).contains(COUNT)) {
			columnHasCount = true;
		}
		return columnHasCount;
	}

	public Boolean getColumnHasSort(String colName) {
		columnHasSort = false;
		if (null != columnSortValue && null != columnSortValue.get(colName)) {
			columnHasSort = true;
		}
		return columnHasSort;
	}

	/**
	 * Besides the column's own SUM entry, a SUM(*ALL) entry makes every column report a total.
	 */
	public Boolean getColumnHasTotal(String colName) {
		columnHasTotal = false;
		if (null != columnTotalValue && null != columnTotalValue.get(colName)
				&& Arrays.asList(columnTotalValue.get(colName)).contains(SUM)) {
			columnHasTotal = true;
		} else if (null != columnTotalValue && null != columnTotalValue.get(ALL)
				&& Arrays.asList(columnTotalValue.get(ALL)).contains(SUM)) {
			columnHasTotal = true;
		}
		return columnHasTotal;
	}

	public Map<String, Boolean> getColumnSortValue() {
		return columnSortValue;
	}

	/**
	 * Returns null both before widths are resolved and for a column that has no ColsWidth entry.
	 */
	public Integer getColumnWidth(String colName) {
		if (null != columnColsWidth) {
			return columnColsWidth.get(colName);
		} else {
			return null;
		}
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.MAT;
	}

	/**
	 * Returns "" for a blank icon. For a "J4;WEBICO;" icon it returns the remainder, adding "fa "
	 * to names that start with "fa-", so "J4;WEBICO;fa-home" gives "fa fa-home". For an
	 * open-bracket code it appends ";icon" when its M variable is empty and ";image" otherwise,
	 * and passes the result through getSecureTelbetixStyleClass.
	 */
	public static String getCssClass(TelbetixObject so) {
		String buttonIcon = BoxExbUtil.buttonIcon(so);
		String classe;
		if (buttonIcon.trim().isEmpty()) {
			return "";
		} else if (buttonIcon.startsWith("J4;WEBICO;")) {
			classe = buttonIcon.substring("J4;WEBICO;".length());
			if (classe.startsWith("fa-")) {
				classe = "fa " + classe;
			}
			return classe;
		} else if (BoxExbUtil.isOpenBracket(so.getCodice())) {
			if (BoxExbUtil.getVariableValue(so.getCodice(), "M").isEmpty()) {
				buttonIcon = buttonIcon + ";icon";
			} else {
				buttonIcon = buttonIcon + ";image";
			}
		}
		return TelbetixUtils.getSecureTelbetixStyleClass(buttonIcon);
	}

	public Iterator<TelbetixObject> getCurrentIterator() {
		return currentIterator;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public List<Column> getCurrentVisibleColumns() {
		return currentVisibleColumns;
	}

	public Iterator<Column> getCurrentVisibleColumnsIterator() {
		return currentVisibleColumnsIterator;
	}

	public TelbetixTable getData() {
		return data;
	}

	@Override
	public String getDebugInfo() {
		if (null != getData()) {
			return getData().getDebugInfo();
		} else {
			return null;
		}
	}

	public NodeLayout<LinkedList<BoxObject>> getDefaultLayout() {
		// The first layout in the list serves as the default; null when no layouts are set or the
		// list is empty.
		return layouts != null && layouts.size() > 0 ? layouts.get(0) : null;
	}

	public TelbetixTreeNode getDefaultRowObjectMenu() {
		return defaultRowObjectMenu;
	}

	/**
	 * True only when DftTotal resolves to non-blank text; hasDftTotal differs in that it does not
	 * trim.
	 */
	public Boolean getDftTotal() {
		if (existsAndNotEmptyAttribute("DftTotal")) {
			return getResolvedAttributeValue("DftTotal").trim().isEmpty() ? false : true;
		} else {
			return false;
		}
	}

	public List<FilterTag> getFilterTags() {
		return filterTags;
	}

	/**
	 * Only a column object whose class type equals "NR" gets "numberCell"; the class must have a
	 * non-null type for the equals call.
	 */
	public String getHeaderCellClass(Column column) {
		String headerClass = "";
		if (column != null) {
			TelbetixObject telbetixObject = column.getColumnObject();
			if (null != telbetixObject && null != telbetixObject.getTelbetixClass()
					&& telbetixObject.getTelbetixClass().getTipo().equals("NR")) {
				headerClass = "numberCell";
			}
		}
		return headerClass;
	}

	public String getHeaderIconName(Column column) {
		return column.getCanonicalForm();
	}

	public String getImgField() {
		return getResolvedAttributeValue("ImgField");
	}

	public Column getLastColumn() {
		return lastColumn;
	}

	public Matrix getLastMatrix() {
		return lastMatrix;
	}

	public TelbetixObject getLastObject() {
		return lastObject;
	}

	public List<NodeLayout<LinkedList<BoxObject>>> getLayout() {
		return layouts;
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return getData().getMessages();
	}

	public String getMobileCellStyle() {
		return getResolvedAttributeValue("CellStyle");
	}

	@Override
	public String getRowObject() {
		if (null != getData()) {
			return getData().getColumns().stream().filter(
					(c) -> null != c && null != c.getFill() && "K01".equalsIgnoreCase(c.getFill().trim()))
					.map(c -> c.getCode()).findFirst().orElse("");
		} else {
			return null;
		}
	}

	public TelbetixTreeNode getRowObjectMenu() {
		return rowObjectMenu;
	}

	/**
	 * Defaults to 20 when RowsPerPage is absent or resolves to empty; a non-numeric value makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public Integer getRowsPerPage() {
		String rpp = "20";
		if (existsAndNotEmptyAttribute(ROWS_PER_PAGE)) {
			rpp = getResolvedAttributeValue("RowsPerPage");
			if (rpp.isEmpty()) {
				rpp = "20";
			}
		}
		return Integer.valueOf(rpp);
	}

	public Map<String, TelbetixObject> getSelectedRow() {
		return selectedRow;
	}

	/**
	 * Returns null when no column code is selected; when a code is set, selectedRow must be
	 * non-null for the lookup.
	 */
	public TelbetixObject getSelectedTelbetixObject() {
		String c = getColumnCode();
		Map<String, TelbetixObject> r = getSelectedRow();
		TelbetixObject o = null;
		if (null != c && !c.isEmpty()) {
			o = r.get(c);
		}
		return o;
	}

	/**
	 * -1 means no SelectRow attribute; a non-numeric value throws NumberFormatException.
	 */
	public int getSelectRow() {
		if (existsAndNotEmptyAttribute("SelectRow")) {
			return Integer.parseInt(getResolvedAttributeValue("SelectRow"));
		}
		return -1;

	}

	public Boolean getSelFirst() {
		if (existsAndNotEmptyAttribute("SelFirst")) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue("SelFirst"));
		}
		return false;

	}

	@Override
	public Boolean getShowCmdBar() {
		// The command bar shows unless ShowCmdBar resolves to "No", so any other value keeps it
		// visible.
		if (!existsAndNotEmptyAttribute("ShowCmdBar")) {
			return true;
		} else {
			if ("No".equalsIgnoreCase(getResolvedAttributeValue("ShowCmdBar"))) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * The header shows when the attribute is absent; once ShowHeader is set, only "Yes" shows it.
	 */
	public Boolean getShowHeader() {
		if (existsAndNotEmptyAttribute("ShowHeader")) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue("ShowHeader"));
		} else {
			return true;
		}
	}

	public Boolean getShowIcons() {
		if (existsAndNotEmptyAttribute("Icone")) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue("Icone"));
		}
		return false;
	}

	@Override
	public Map<String, Map<String, String>> getStyles() {
		return null;
	}

	@Override
	public List<StylesContainer> getStylesContainerAncestors() {
		// Walks up through each section's parent component, collecting every StylesContainer from
		// nearest to farthest, and always appends getWebup as the last entry.
		List<StylesContainer> ancestorsStyleComponents = new LinkedList<StylesContainer>();
		TelbetixUIComponent component = getSection() != null ? getSection().getParentComponent() : null;
		while (component != null) {
			if (component instanceof StylesContainer) {
				ancestorsStyleComponents.add((StylesContainer) component);
			}
			component = component.getSection() != null ? component.getSection().getParentComponent() : null;
		}
		ancestorsStyleComponents.add(getWebup());
		return ancestorsStyleComponents;
	}

	public int getViewMode() {
		return viewMode;
	}

	/**
	 * Case-insensitive match under the given locale: the filter text must appear in the object's
	 * code or, when present, in its text. For example, filter "Ab" matches code "xaby".
	 */
	public boolean handleFilter(Object v, Object filter, Locale locale) {
		TelbetixObject so = (TelbetixObject) v;
		String filterValue = ((String) filter).toLowerCase(locale);
		boolean ris = so.getCodice().toLowerCase(locale).contains(filterValue);
		if (so.getTesto() != null) {
			ris = ris || so.getTesto().toLowerCase(locale).contains(filterValue);
		}
		return ris;
	}

	public int handleSort(Object s1, Object s2) {
		TelbetixObject so1 = (TelbetixObject) s1;
		TelbetixObject so2 = (TelbetixObject) s2;
		// Compares by text only when both objects have text; otherwise it falls back to the
		// objects' own compareTo.
		if (so1.getTesto() != null && so2.getTesto() != null) {
			return so1.getTesto().compareTo(so2.getTesto());
		}
		return so1.compareTo(so2);
	}

	public boolean hasAction() {
		return !getDynamisms().isEmpty();
	}

	public boolean hasCustomWidth() {
		// True only when every visible column received a width, checked by comparing counts;
		// hidden columns never get one in resolveColumnColsWidth.
		return columnColsWidth != null && !columnColsWidth.isEmpty()
				&& columnColsWidth.keySet().size() == getData().getVisibleColumns().size();
	}

	public boolean hasScrollable() {

		if (existsAndNotEmptyAttribute(SCROLLABLE)) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue(SCROLLABLE));
		}

		return false;
	}

	public String scrollHeight() {

		if (existsAndNotEmptyAttribute(SCROLL_HEIGHT)) {
			return getResolvedAttributeValue(SCROLL_HEIGHT);
		}

		return "";
	}

	public String scrollWidth() {

		if (existsAndNotEmptyAttribute(SCROLL_WIDTH)) {
			return getResolvedAttributeValue(SCROLL_WIDTH);
		}

		return "";
	}

	public String fixedLCol() {

		if (existsAndNotEmptyAttribute(FIXED_L_COL)) {
			return getResolvedAttributeValue(FIXED_L_COL);
		}

		return "";
	}

	public String fixedTRow() {

		if (existsAndNotEmptyAttribute(FIXED_T_ROW)) {
			return getResolvedAttributeValue(FIXED_T_ROW);
		}

		return "";
	}

	public boolean hasDftTotal() {
		return existsAndNotEmptyAttribute(DFT_TOTAL) && !getResolvedAttributeValue(DFT_TOTAL).isEmpty();
	}

	public boolean hasFilters() {
		if (isColumnsFiltersActive()) {
			return true;
		} else {

			if (existsAndNotEmptyAttribute(SHOW_FILTER)) {
				return "Yes".equalsIgnoreCase(getResolvedAttributeValue(SHOW_FILTER));
			}

			return false;
		}
	}

	public boolean hasHeaderIcon(Column column) {
		// Needs icons enabled through the Icone attribute and a column with a non-empty object
		// before the column's defined class is checked.
		if (getShowIcons() && null != column && null != column.getOgg() && !"".equals(column.getOgg())) {
			return column.isTelbetixClassDefined() ? true : false;
		} else {
			return false;
		}
	}

	public boolean hasImage() {
		return existsAndNotEmptyAttribute("ImgField");
	}

	public Boolean hasLayoutImage() {
		// Boolean.valueOf gives TRUE only for "true" ignoring case, so any other value of the
		// layout's hasImage attribute yields false.
		return getDefaultLayout() != null && getDefaultLayout().getAttributes() != null
				&& getDefaultLayout().getAttributes().get("hasImage") != null
						? Boolean.valueOf(getDefaultLayout().getAttributes().get("hasImage"))
								: Boolean.FALSE;
	}

	public boolean hasVisibility(Column column) {
		if (null != column && !column.isHidden()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must follow setData, which creates columnTotalValue. It overwrites any DftTotal entry for
	 * each column, giving SUM to columns whose object is "NR" and COUNT to all others; every
	 * column needs a non-null object.
	 */
	public void initDefaultDft() {
		for (Column column : getData().getColumns()) {
			if (column.getOgg().equals("NR")) {
				columnTotalValue.put(column.getCode(), new String[] { SUM });
			} else {
				columnTotalValue.put(column.getCode(), new String[] { COUNT });
			}
		}
	}

	public boolean isColumnsFiltersActive() {
		return columnsFiltersActive;
	}

	public boolean isColumnsSortActive() {
		return columnsSortActive;
	}

	public boolean isColumnsTotalsActive() {
		return columnsTotalsActive;
	}

	public boolean isEnableSort() {
		// Grouped data turns sorting off regardless of EnableSort; otherwise sorting is on unless
		// EnableSort is set to something other than "Yes".
		if (isGroupingActive()) {
			return false;
		}
		if (existsAndNotEmptyAttribute(ENABLE_SORT)) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue(ENABLE_SORT));
		}
		return true;

	}

	public boolean isGlobalFilter() {
		// Reads the raw attribute values rather than resolved ones, and both ShowFilter and
		// GlobalFilter must be "Yes".
		return "Yes".equalsIgnoreCase(getAttributeValue(SHOW_FILTER))
				&& "Yes".equalsIgnoreCase(getAttributeValue("GlobalFilter"));
	}

	public boolean isGroupingActive() {
		return existsAndNotEmptyAttribute("DftGroup");
	}

	public boolean isExbView() {
		return viewMode == EXB_MODE;
	}

	public boolean isFiltered() {
		// True as soon as any column holds a non-blank filter value, such as those set by
		// resolveColumnFilter.
		for (Column c : getData().getColumns()) {
			if (c.getColumnFilterValue() != null && !c.getColumnFilterValue().trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean isInpView() {
		return viewMode == INP_MODE;
	}

	public boolean isSelectable() {
		return !getDynamisms().isEmpty();
	}

	public boolean isShowTotal() {
		return existsAndNotEmptyAttribute(SHW_TOTAL)
				&& "Yes".equalsIgnoreCase(getResolvedAttributeValue(SHW_TOTAL));
	}

	public boolean isViewAsGrid() {
		// Shows as a grid unless ViewAsGrid resolves to "No", which includes the case where it is
		// absent.
		return !"No".equalsIgnoreCase(getResolvedAttributeValue("ViewAsGrid"));
	}

	public boolean objHasIcon(TelbetixObject ogg) {
		// Compares the class canonical form, so a non-null object must also have a non-null class.
		if (null != ogg && "J4;ICO".equals(ogg.getTelbetixClass().getCanonicalForm())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean objHasImage(TelbetixObject ogg) {
		if (null != ogg && "J4;IMG".equals(ogg.getTelbetixClass().getCanonicalForm())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean objIsDate(TelbetixObject telbetixObjectSelected) {
		// An empty code counts as no date even when the type is "D8".
		if (telbetixObjectSelected != null && !telbetixObjectSelected.getCodice().isEmpty()) {
			String t = telbetixObjectSelected.getTipo();
			if ("D8".equals(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses ColsWidth such as "A=100|B=50" into an insertion-ordered map. Entries without "=" or
	 * starting with it are skipped, as are columns that are unknown or hidden; a non-numeric width
	 * throws NumberFormatException. It reads the data field, so it runs after setData assigns it.
	 */
	private void resolveColumnColsWidth() {
		columnColsWidth = new LinkedHashMap<String, Integer>();
		if (existsAndNotEmptyAttribute(COLS_WIDTH)) {
			String colsWidth = getResolvedAttributeValue(COLS_WIDTH);
			String[] split = colsWidth.split("\\|");
			for (String s : split) {
				int equalsPos = s.indexOf("=");
				if (equalsPos > 0) {
					String colName = s.substring(0, equalsPos);
					String width = s.substring(equalsPos + 1);
					if (data.getColumnByName(colName) != null && !data.getColumnByName(colName).isHidden()) {
						columnColsWidth.put(colName, Integer.parseInt(width));
					}
				}
			}
		}
	}

	/**
	 * Parses DftSort such as "A|B,D" into A to false and B to true: only the exact suffix "D"
	 * after the comma means descending. A non-empty value sets columnsSortActive to true, but this
	 * method never sets it back to false.
	 */
	public void resolveColumnDftSort() {
		columnSortValue = new LinkedHashMap<String, Boolean>();
		if (existsAndNotEmptyAttribute(DFT_SORT)) {
			if (!getResolvedAttributeValue(DFT_SORT).isEmpty()) {
				columnsSortActive = true;
				String dftSort = getResolvedAttributeValue(DFT_SORT);
				List<String> columnsToSort = new ArrayList<String>();
				columnsToSort = Arrays.asList(dftSort.split("\\|"));
				for (int i = 0; i < columnsToSort.size(); i++) {
					String colToSort = columnsToSort.get(i);
					Boolean descend = false;
					String field = colToSort;
					int commaPos = colToSort.indexOf(",");
					if (commaPos > 0) {
						field = colToSort.substring(0, commaPos);
						commaPos++;
						descend = colToSort.substring(commaPos).equals("D");
					}
					columnSortValue.put(field, descend);
				}
			}
		}

	}

	/**
	 * Each Filter entry must have the form "field;op;value", for example "A;EQ;x", and name an
	 * existing column. Processing stops at the first operator other than EQ, leaving earlier
	 * entries applied and skipping later ones.
	 */
	private void resolveColumnFilter() {
		String filters = null;
		if (existsAndNotEmptyAttribute(FILTER)) {
			filters = getResolvedAttributeValue(FILTER);
			if (null != filters && !"".equals(filters.trim())) {
				String[] columnFilters = filters.split("\\|");
				for (String columnFilter : columnFilters) {
					String[] fieldOpValue = columnFilter.split(";");
					if (!fieldOpValue[1].equals("EQ")) {
						// TODO: segnalare la presenza di operatore di
						// confronto diverso da EQ
						return;
					}
					Column column = getData().getColumnByName(fieldOpValue[0]);
					column.setColumnFilterValue(fieldOpValue[2]);
					columnsFiltersActive = true;
				}
			}
		}
	}

	/**
	 * Resets the map on each call and sets the totals flag from ShowTotal. DftTotal entries such
	 * as "SUM(A)|COUNT(A)|AVG(B)" give A the operations [SUM, COUNT] and B [AVG]; an entry without
	 * ")" takes the rest of the string as the field. Each entry must contain "(", or substring
	 * throws.
	 */
	private void resolveColumnTotalAndCount() {
		columnTotalValue = new HashMap<String, String[]>();
		columnsTotalsActive = isShowTotal();
		if (hasDftTotal()) {
			String dftTotal = getResolvedAttributeValue(DFT_TOTAL);
			List<String> columnOperations = new ArrayList<String>();
			columnOperations = Arrays.asList(dftTotal.split("\\|"));
			for (int i = 0; i < columnOperations.size(); i++) {
				String operation = columnOperations.get(i).substring(0, columnOperations.get(i).indexOf("("));
				String field = columnOperations.get(i).substring(columnOperations.get(i).indexOf("(") + 1,
						columnOperations.get(i).indexOf(")") > 0 ? columnOperations.get(i).indexOf(")")
								: columnOperations.get(i).length());
				// A repeated field grows its array by one, keeping the order in which operations
				// appeared; the same operation listed twice is stored twice.
				if (null == columnTotalValue.get(field)) {
					columnTotalValue.put(field, new String[] { operation });
				} else {
					String[] operations = columnTotalValue.get(field);
					int newLength = operations.length + 1;
					String[] newOperations = new String[newLength];
					System.arraycopy(operations, 0, newOperations, 0, operations.length);
					newOperations[operations.length] = operation;
					columnTotalValue.put(field, newOperations);
				}

			}
		}
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public void setColumnsSortActive(boolean columnsSortActive) {
		this.columnsSortActive = columnsSortActive;
	}

	public void setCurrentIterator(Iterator<TelbetixObject> currentIterator) {
		this.currentIterator = currentIterator;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	public void setCurrentVisibleColumns(List<Column> currentVisibleColumns) {
		this.currentVisibleColumns = currentVisibleColumns;
	}

	public void setCurrentVisibleColumnsIterator(Iterator<Column> currentVisibleColumnsIterator) {
		this.currentVisibleColumnsIterator = currentVisibleColumnsIterator;
	}

	/**
	 * The incoming table is wrapped in a UITelbetixTable tied to this component. When extra
	 * columns are configured, they are passed to an ExtendedTable built over it before totals are
	 * resolved.
	 */
	public void setData(TelbetixTable data) {
		UITelbetixTable uiTable = new UITelbetixTable(data);
		uiTable.setComponent(this);
		if (extraColumns != null && !extraColumns.isEmpty()) {
			ExtendedTable et = new ExtendedTable(uiTable);
			et.addExtraColumns(getExtraColumns());
		}
		resolveColumnTotalAndCount();
		// With DftGroup present, data becomes a GroupedTable over the UI table; updateData unwraps
		// it again before re-running setData, so grouping is not applied twice.
		if (existsAndNotEmptyAttribute("DftGroup")) {
			GroupedTable gt = new GroupedTable(uiTable);
			// rimuove il flag ",H" dai campi di raggruppamento
			gt.setGroupBy(
					Arrays.stream(getSetup().getAttributes(SetupKey.EXB).get("DftGroup").split("\\|")).map(v -> v.replaceAll("\\,\\s*H", "").trim()).collect(Collectors.toSet()));
			gt.groupRows();
			this.data = gt;
		} else {
			this.data = uiTable;
		}
		// These three read this.data through getData or the field, so they must run after the
		// assignment above.
		resolveColumnFilter();
		resolveColumnDftSort();
		resolveColumnColsWidth();
	}

	/**
	 * Re-runs setData on the current table, so all derived state (totals, filters, sort, widths)
	 * is rebuilt from the attributes; when grouping is active it is rebuilt from the table that is
	 * grouped.
	 */
	public void updateData() {
		setData(data instanceof GroupedTable ? ((GroupedTable) data).getWrapped() : data);
	}

	public void setDefaultRowObjectMenu(TelbetixTreeNode defaultRowObjectMenu) {
		this.defaultRowObjectMenu = defaultRowObjectMenu;
	}

	public void setExbView() {
		viewMode = EXB_MODE;
	}

	public void setFilterTags(List<FilterTag> filterTags) {
		this.filterTags = filterTags;
	}

	public void setInpView() {
		viewMode = INP_MODE;
	}

	public void setLastColumn(Column lastColumn) {
		this.lastColumn = lastColumn;
	}

	public void setLastMatrix(Matrix lastMatrix) {
		this.lastMatrix = lastMatrix;
	}

	public void setLastObject(TelbetixObject lastObject) {
		this.lastObject = lastObject;
	}

	public void setLayouts(List<NodeLayout<LinkedList<BoxObject>>> layouts) {
		this.layouts = layouts;
	}

	public void setRowObjectMenu(TelbetixTreeNode rowObjectMenu) {
		this.rowObjectMenu = rowObjectMenu;
	}

	public void setSelectedRow(Map<String, TelbetixObject> selectedRow) {
		this.selectedRow = selectedRow;
	}

	@Override
	public void setStyles(Map<String, Map<String, String>> styles) {
	}

	/**
	 * Defaults to shown only for device W. ToExcel "No" or "Yes" overrides that default; when
	 * ToExcel is absent, a hidden command bar also hides the export.
	 */
	public Boolean showExportToExcel(LoocupSession.Device type) {
		Boolean showExportToExcel = LoocupSession.Device.W.equals(type) ? true : false;
		if (existsAndNotEmptyAttribute("ToExcel") && "No".equalsIgnoreCase(getResolvedAttributeValue("ToExcel"))) {
			showExportToExcel = false;
		} else {
			if (existsAndNotEmptyAttribute("ToExcel") && "Yes".equalsIgnoreCase(getResolvedAttributeValue("ToExcel"))) {
				showExportToExcel = true;
			} else {
				if (!existsAndNotEmptyAttribute("ToExcel") && !getShowCmdBar()) {
					showExportToExcel = false;
				}
			}
		}
		return showExportToExcel;
	}

	public List<ExtraColumn> getExtraColumns() {
		return extraColumns;
	}

	public void setExtraColumns(List<ExtraColumn> extraColumns) {
		this.extraColumns = extraColumns;
	}

	public Map<String, String[]> getColumnTotalValue() {
		return columnTotalValue;
	}

	/**
	 * Uses getColumnHasTotal, so a SUM(*ALL) entry makes this true whenever any column is visible.
	 */
	public boolean isAtLeastOneColumnHasTotal() {
		for (Column column : getData().getVisibleColumns()) {
			if (getColumnHasTotal(column.getCode())) {
				return true;
			}
		}
		return false;
	}

	public boolean isAtLeastOneColumnHasAverage() {
		// Reads columnTotalValue directly, so setData must have run first; unlike totals, *ALL is
		// not considered.
		for (Column column : getData().getVisibleColumns()) {
			if (columnTotalValue.containsKey(column.getCode())
					&& Arrays.asList(columnTotalValue.get(column.getCode())).contains(AVERAGE)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAtLeastOneColumnHasCount() {
		for (Column column : getData().getVisibleColumns()) {
			if (columnTotalValue.containsKey(column.getCode())
					&& Arrays.asList(columnTotalValue.get(column.getCode())).contains(COUNT)) {
				return true;
			}
		}
		return false;
	}
}
