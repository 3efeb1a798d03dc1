/*
 * A UI component that wraps a data table together with a list of editable form rows. It works out
 * the CSS classes for cells and buttons, reads display options from resolved attributes with fixed
 * defaults, and tracks which row is selected or being edited. setData wraps the table, binds it to
 * this component and applies the Filter attribute to its columns, so it has to run before anything
 * that reads getData(). The selection is a single index used for both the table rows and the input
 * rows, and it is reset to -1 when editing ends.
 */
package it.zenviro.comp.updatematrix;

import com.telbetix.util.BoxExbUtil;
import com.telbetix.util.MatExuUtil;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.StylesContainer;
import it.zenviro.comp.matrix.UITelbetixTable;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputDataContext;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.util.TelbetixUtils;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UpdateMatrix extends BasicTelbetixUIComponent implements StylesContainer, InputDataContext {

	private static final long serialVersionUID = 1L;
	private static final String FILTER = "Filter";
	private static final String VIEW_AS_GRID = "ViewAsGrid";
	private static final String ROWS_PER_PAGE = "RowsPerPage";
	private UITelbetixTable data = null;
	private List<TelbetixForm> inputRows;
	private String serviceInstanceId;
	/**
	 * Index into both getData().getRows() and getInputRows(); a negative or out-of-range value
	 * makes the selection getters return null.
	 */
	private int selectedRowIndex;
	private boolean autoInit = false;
	private Map<String, String> columnFilterValue; // tiene conto del campo di filtro
	private boolean columnsFiltersActive = false;
	/**
	 * The map instance is final and handed out as is by getCache, so every caller reads and writes
	 * this same map.
	 */
	private final Map<Object, TelbetixTable> cache = new HashMap<Object, TelbetixTable>();

	private TelbetixForm selectedRow;
	private String columnCode;

	public boolean addCssClass(TelbetixObject btnSO) {
		// Icons that start with J4;WEBICO; are excluded, so this is true only for buttons whose
		// icon is not of that web-font kind.
		return btnSO.isButton() && !buttonIcon(btnSO).startsWith("J4;WEBICO;");
	}

	public String buttonIcon(TelbetixObject so) {
		return BoxExbUtil.buttonIcon(so);
	}

	public TelbetixObject footerColumnValue(String colName) {
		return null;
	}

	public boolean getAutoDecode() {
		return false;
	}

	public String getBtnText(TelbetixObject so) {
		return BoxExbUtil.getBtnText(so);
	}

	/**
	 * Picks one class in priority order: icon and button columns first, then G-column grouping,
	 * then number styling, then generic objects; a null row or column gives an empty class.
	 */
	public String getCellClass(TelbetixForm row, Column c) {
		if (row == null || c == null) {
			return "";
		}
		if ("J4;ICO".equals(c.getCanonicalForm()) || "J4;WEBICO".equals(c.getCanonicalForm())
					|| "J4;BTN".equals(c.getCanonicalForm()) || "VO;COD_VER".equals(c.getCanonicalForm())) {
			return "iconCell";
		} else {
			// prev is the nearest preceding column and prevGCol the nearest preceding G column,
			// looked up independently of each other.
			Column prev = getData().getPrevColumn(c.getCode());
			Column prevGCol = getData().getPrevGColumn(c.getCode());
			// Skips over M columns so that grouping is decided by the first earlier column that is
			// not an M column.
			while (prev != null && prev.isMColumn()) {
				prev = getData().getPrevColumn(prev.getCode());
			}
			if (null != prev && prev.isGColumn()) {
				return "-telbetix-cell-G " + TelbetixUtils.getSecureTelbetixStyleClass("cell-G-" + row.getInputFieldByName(prev.getCode()).getValue());
			} else if (prevGCol != null && row.getInputFieldByName(prevGCol.getCode()).getValue().endsWith("1")) {
				return "-telbetix-cell-G " + TelbetixUtils.getSecureTelbetixStyleClass("cell-G-" + row.getInputFieldByName(prevGCol.getCode()).getValue());
			} else {
				TelbetixObject telbetixObject = row.getInputFieldByName(c.getCode()).getTelbetixObject();
				if (null != telbetixObject && null != telbetixObject.getTelbetixClass() && "NR".equals(
							telbetixObject.getTelbetixClass().getTipo())) {
					// The infinity sign and "---" are tested before the sign check, so these
					// values never reach isNegative.
					if ("\u221E".equals(telbetixObject.getCodice()) || "---".equals(telbetixObject.getCodice())) {
						return "numberCell infiniteNumber";
					} else {
						return TelbetixObjectFormatter.isNegative(telbetixObject) ? "numberCell negativeNumber" : "numberCell number";
					}
				} else if (null != telbetixObject && null != telbetixObject.getTelbetixClass() && null != telbetixObject.getTelbetixClass().getTipo() && !"".equals(telbetixObject.getTelbetixClass().getTipo().trim())) {
					return "obj";
				}
			}
		}

		return "";
	}

	@Override
	public String getClassId() {
		// Selector form of the id with a trailing space: a normalized id "mx1" gives ".mx1 ".
		return "." + getNormId() + " ";
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getMobileCellClass(Map<String, TelbetixObject> myRow, Column column) {
		return MatExuUtil.getCellClass(getData(), myRow, column);
	}

	public TelbetixForm getSelectedRow() {
		return selectedRow;
	}

	public void setSelectedRow(TelbetixForm selectedRow) {
		this.selectedRow = selectedRow;
	}

	public void setSelectedRowAsMatrix(Map<String, TelbetixObject> selectedRow) {
		// indexOf matches rows by equals; a row that is not found yields -1, which the getters
		// treat as no selection.
		this.selectedRowIndex = getData().getRows().indexOf(selectedRow);
	}

	public int getSelectRow() {
		if (existsAndNotEmptyAttribute("SelectRow")) {
			// A non-numeric attribute value makes parseInt throw NumberFormatException.
			return Integer.parseInt(getResolvedAttributeValue("SelectRow"));
		}
		return -1;
	}

	public Map<String, TelbetixObject> getSelectedRowAsMatrix() {
		return selectedRowIndex >= 0 && getData().getRows().size() > selectedRowIndex ? getData().getRows().get(selectedRowIndex) : null;
	}

	public TelbetixForm getSelectedRowFromMatrix() {
		return selectedRowIndex >= 0 && getInputRows().size() > selectedRowIndex ? getInputRows().get(selectedRowIndex) : null;
	}

	public Boolean getSelFirst() {
		if (existsAndNotEmptyAttribute("SelFirst")) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue("SelFirst"));
		}
		return Boolean.FALSE;
	}

	public Boolean getShowHeader() {
		if (existsAndNotEmptyAttribute("ShowHeader")) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue("ShowHeader"));
		}
		return Boolean.TRUE;
	}

	@Override
	public Map<String, Map<String, String>> getStyles () {
		return null;
	}

	@Override
	 public List<StylesContainer> getStylesContainerAncestors() {
	  // Walks up through each section's parent, nearest first, collecting the components that hold
	  // styles, then adds the webup as the last entry.
	  List<StylesContainer> ancestorsStyleComponents = new LinkedList<StylesContainer>();
	  TelbetixUIComponent component = getSection() != null ? getSection().getParentComponent() : null;
	  while (component != null){
	   if (component instanceof StylesContainer){
	    ancestorsStyleComponents.add((StylesContainer) component);
	   };
	   component = component.getSection() != null ? component.getSection().getParentComponent() : null;
	  };
	  ancestorsStyleComponents.add(getWebup());
	  return ancestorsStyleComponents;
	 }

	public Map<Object, TelbetixTable> getCache() {
		return cache;
	}

	public String getColumnFilterValue(Column column) {

		String filterValue = column.getColumnFilterValue();
		if (null == filterValue) {
			filterValue = "";
		}

		return filterValue;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.EXU;
	}

	public static String getCssClass(TelbetixObject so) {

		String buttonIcon = BoxExbUtil.buttonIcon(so);

		if (buttonIcon.trim().isEmpty()) {
			return "";
		}

		if (buttonIcon.startsWith("J4;WEBICO;")) {
			// scarto le prime 10 lettere di "J4;WEBICO;fa-  " e il resto la classe
			String classe = buttonIcon.substring("J4;WEBICO;".length());

			// aggiunge "fa" se manca davanti
			if (classe.startsWith("fa-")) {
				classe = "fa " + classe;
			}

			return classe;
		} else {
			// For codes that open with a bracket, the suffix ;icon is added when variable M is
			// empty and ;image otherwise, before the conversion.
			if (BoxExbUtil.isOpenBracket(so.getCodice())) {
				// senza variabile M e' un'icona, altrimenti un'immagine

				String tipoIcon = BoxExbUtil.getVariableValue(so.getCodice(), "M");
				if (tipoIcon.isEmpty()) {
					buttonIcon += ";icon";
				} else {
					buttonIcon += ";image";
				}
			}
		}
		return TelbetixUtils.getSecureTelbetixStyleClass(buttonIcon);
	}

	public TelbetixTable getData() {
		return data;
	}

	@Override
	public String getDebugInfo() {
		if (null != getData()) {
			return getData().getDebugInfo();
		}
		return null;
	}

	public String getHeaderIconName(Column column) {
		return column.getCanonicalForm();
	}

	public TelbetixForm getNewInputRow() {
		// The first row found in insert mode is returned; null when no row is in that mode.
		for (TelbetixForm f : getInputRows()) {
			if (f.isInInsertMode()) {
				return f;
			}
		}
		return null;
	}

	public List<TelbetixForm> getInputRows() {
		return inputRows;
	}

	public String getLayoutName() {
		return getResolvedAttributeValue("Layout");
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return getData().getMessages();
	}

	public Integer getRowsPerPage() {

		// Defaults to 20 rows; a value that is not numeric makes Integer.valueOf throw
		// NumberFormatException.
		String rpp = "20";
		if (existsAndNotEmptyAttribute("RowsPerPage")) {
			rpp = getResolvedAttributeValue(ROWS_PER_PAGE);
		}

		return Integer.valueOf(rpp);
	}

	public String getServiceInstanceId() {
		return serviceInstanceId;
	}

	public Boolean getShowIcons() {
		if (existsAndNotEmptyAttribute("Icone")) {
			return "Yes".equalsIgnoreCase(getResolvedAttributeValue("Icone"));
		}
		return Boolean.FALSE;

	}

	public String getToProcess() {
		// A multi-format first row processes the whole naming container; otherwise only the input
		// with this service instance's id is processed, for example instance "7" gives "inpDCS_7".
		if (!getInputRows().isEmpty() && getInputRows().get(0).isMultiFormat()) {
			return "@namingcontainer";
		} else {
			return "inpDCS_" + getServiceInstanceId();
		}
	}

	public String getUpdExt() {
		return getResolvedAttributeValue(getComponentType().getSetupKey(), "UpdExt");
	}

	public String getUpdPar() {
		return getResolvedAttributeValue(SetupKey.EXU, "UpdPar");
	}

	public String getUpdSvc() {
		return getResolvedAttributeValue(SetupKey.EXU, "UpdSvc");
	}

	public boolean hasFilters() {

		return false;
	}

	public boolean hasHeaderIcon(Column column) {
		// True only when icons are enabled and the column has a non-empty object with a defined
		// class.
		return getShowIcons() && null != column && (null != column.getOgg()) && (!"".equals(column.getOgg())) && column.isTelbetixClassDefined();
	}

	public boolean hasUpdateService() {
		return getUpdSvc() != null && !getUpdSvc().isEmpty();
	}

	public boolean isAutoInit() {
		return autoInit;
	}

	public static boolean isBlankValue(UpdateMatrix mat, Column col, int rowIndex) {
		// Only R columns on rows after the first can be blank: a cell is blank when its value
		// equals the one in the row above. If rows 0 and 1 both hold X, row 1 is blank, while row
		// 0 never is.
		if (!col.isRColumn()) {
			return false;
		}

		if (rowIndex == 0) {
			return false;
		}
		TelbetixObject value = mat.getData().getRows().get(rowIndex).get(col.getCode());
		TelbetixObject previousValue = mat.getData().getRows().get(rowIndex - 1).get(col.getCode());
		return value.equals(previousValue);
	}

	public boolean isColumnsFiltersActive() {
		return columnsFiltersActive;
	}

	public boolean isColumnsTotalsActive() {
		return false;
	}

	public boolean isDeleteEnabled() {
		// True if at least one input row allows deletion; the same any-row rule applies to insert
		// and update.
		return getInputRows().stream().filter(form -> {
			return form.deleteEnabled();
		}).findAny().isPresent();
	}

	public boolean isFiltered() {
		// True as soon as any column carries a filter that is not blank.
		return getData().getColumns().stream().anyMatch(c -> c.getColumnFilterValue() != null && !c.getColumnFilterValue().trim().isEmpty());
	}

	public boolean isInline() {
		// Inline layout means the Layout attribute is null or blank.
		return getLayoutName() == null || getLayoutName().trim().isEmpty();
	}
	
	public boolean isInsertEnabled() {
		// A null list of input rows means insertion is disabled.
		if (null != getInputRows()) {
			return getInputRows().stream().filter(form -> {
				return form.insertEnabled();
			}).findAny().isPresent();
		} else {
			return false;
		}
	}
	
	public boolean isShowSubmit() {
		if (existsAndNotEmptyAttribute("SubmitButton")) { 
			return "yes".equalsIgnoreCase(getResolvedAttributeValue("SubmitButton"));
		}
		
		// The submit button is shown by default, when the attribute is absent.
		return true;
	}
	
	public boolean isUpdateEnabled() {
		return getInputRows().stream().filter(form -> {
			return form.updateEnabled();
		}).findAny().isPresent();
	}
	
	public boolean isViewAsGrid() {
		// Grid view is on when the attribute is absent, or when it is set to Yes in any case.
		return !existsAndNotEmptyAttribute(VIEW_AS_GRID) || "Yes".equalsIgnoreCase(getResolvedAttributeValue(VIEW_AS_GRID));
	}
	
	private void resolveColumnFilter() {
		// Parses the attribute as column;operator;value triples separated by pipes;
		// "COD;EQ;A1|DES;EQ;X" sets A1 on COD and X on DES. Only EQ is applied: the first other
		// operator stops parsing, so earlier filters stay and later ones are skipped.
		if (existsAndNotEmptyAttribute(FILTER)) {
			String filters = getResolvedAttributeValue(FILTER);
			if (null != filters && !"".equals(filters.trim())) {
				String[] columnFilters = filters.split("\\|");
				for (String columnFilter : columnFilters) {
					String[] fieldOpValue = columnFilter.split(";");
					if (!fieldOpValue[1].equals("EQ")) {
						return; // rifinire per supporto filtri piu avanzati
					}

					getData().getColumnByName(fieldOpValue[0]).setColumnFilterValue(fieldOpValue[2]);
					columnsFiltersActive = true;
				}
			}
		}
	}

	public void setAutoInit(boolean autoInit) {
		this.autoInit = autoInit;
	}

	public void setData(TelbetixTable data) {
		// The filter has to be resolved after the table is wrapped and bound, because it writes
		// into the columns that getData() now returns.
		this.data = new UITelbetixTable(data);
		this.data.setComponent(this);
		resolveColumnFilter();
	}
	
	public void setInputRows(List<TelbetixForm> inputRows) {
		this.inputRows = inputRows;
	}
	
	public void setServiceInstanceId(String serviceInstanceId) {
		this.serviceInstanceId = serviceInstanceId;
	}

	public boolean isConfirmEnabled() {
		return true;
	}
	
	public String getConfirmLabel() {
		if (existsAndNotEmptyAttribute("ConfirmLabel")) {
			return getResolvedAttributeValue("ConfirmLabel");
		} else {
			return null;
		}
	}
	
	public boolean isEditing = false;
	public boolean getIsEditing() {
		return isEditing;
	}
	
	public void setIsEditing(boolean editing) {
		isEditing = editing;
		if (!isEditing) {
			// Leaving edit mode clears the selection, so getEditingInputRow can then return only a
			// row in insert mode.
			selectedRowIndex = -1;
		}
	}

	public TelbetixForm getEditingInputRow() {
		// A row in insert mode takes precedence over the selected row.
		if (null != getNewInputRow()) {
			return getNewInputRow();
		} else if (selectedRowIndex >= 0 && getInputRows().size() > selectedRowIndex) {
			return getInputRows().get(selectedRowIndex);
		}
		
		return null;
	}
	
	public boolean isSelectable() {
		// Rows can be selected only when the component has dynamisms.
		return !getDynamisms().isEmpty();
	}
	
	public TelbetixObject getSelectedTelbetixObject() {
		String c = getColumnCode();
		TelbetixForm r = getSelectedRow();
		TelbetixObject o = null;
		// With no column code the result is null and the selected row is never read; with a code
		// set, the selected row must be set too.
		if (null != c && !c.isEmpty()) {
			o = r.getInputFieldByName(c).getTelbetixObject();
		}		
		return o;
	}
	
	public String getNumCols() {
		String numCols = getResolvedAttributeValue(SetupKey.EXU, "NumCols");
		// Both null and an empty value fall back to "100".
		if (null == numCols || "".equals(numCols)) {
			numCols = "100";
		}
		return numCols;
	}

	@Override
	public void setStyles(Map<String, Map<String, String>> styles) {
	}
	
}
