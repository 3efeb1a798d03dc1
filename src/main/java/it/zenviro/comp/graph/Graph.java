package it.zenviro.comp.graph;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class Graph extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * EXT setup key
	 */
	private static final String EXT = "Ext";
	/**
	 * Axis setup key
	 */
	private static final String AXIS_ATTRIBUTE_NAME = "Axe";
	/**
	 * Axis max setup key
	 */
	private static final String AXIS_S_MAX = "AxisSMax";
	/**
	 * SERIES setup key
	 */
	private static final String SERIES_ATTRIBUTE_NAME = "Series";
	/**
	 * GROUP OPERATION setup key
	 */
	private static final String GROUP_OPERATION = "GrpOp";

	/**
	 * DATE AXIS attribute used for date/time timelines
	 */
	public static final String DATE_AXIS_ATTRIBUTE = "DateAxis";
	/**
	 * TIME AXIS attribute used for date/time timelines
	 */
	public static final String TIME_AXIS_ATTRIBUTE = "TimeAxis";

	/**
	 * Avaliable type of graph
	 */
	public enum GraphType {
		HBAR, PIE, LINE, UNK, VBAR, AREA, BUBBLE, OHLC, CANDLESTICK, GEO, CAL
	}

	private TelbetixTable rawData;

	private List<Column> series;

	private List<GraphType> graphTypes;

	private List<Column> axes;

	private TelbetixObject XMin;

	private TelbetixObject XMax;

	private Map<String, TelbetixObject> XMinOnMultipleAxes;

	private Map<String, TelbetixObject> XMaxOnMultipleAxes;

	private Object userData;

	private int selectedRowIndex;

	/**
	 * Extract the graph types from a "|" separated list
	 * 
	 * @param types
	 * @return the graph type list
	 */
	private static List<GraphType> extractGraphTypeList(String types) {
		List<GraphType> graphTypeList = new ArrayList<GraphType>();
		if (types != null) {
			String[] values = types.split("\\|");
			for (String t : values) {
				// valueOf is case-sensitive and throws IllegalArgumentException for any name not
				// in GraphType. Empty pieces, for example from "LINE||PIE", also throw.
				graphTypeList.add(GraphType.valueOf(t));
			}
		} else {
			// A null type string gives a list holding only UNK, so callers always get at least one
			// type.
			graphTypeList.add(GraphType.UNK);
		}
		return graphTypeList;
	}

	/**
	 * Get the axis columns, falling back to the first non numeric column
	 * 
	 * @return the axis columns
	 */
	public List<Column> getAxes() {
		TelbetixTable t = getRawData();
		if (this.axes == null) {
			List<String> axes = getAxesName();
			// The axis list is computed once and cached in the field, so later changes to the
			// setup or to the raw data do not change it. Calling this before setRawData throws a
			// NullPointerException on the table.
			this.axes = t.getColumns().stream().filter(c -> axes.contains(c.getCode())).collect(Collectors.toList());
		}

		// When no column matches, the first non-numeric column is added. If every column is
		// numeric, a null element is added and stays in the cached list, so callers such as
		// hasTimeOrDateAxis must cope with a null column.
		if (this.axes.isEmpty()) {
			this.axes.add(t.getColumns().stream().filter(c -> !c.isNumber()).findFirst().orElse(null));
		}

		return this.axes;
	}

	/**
	 * Return the axes name from the data
	 * 
	 * @return a list of axes
	 */
	private List<String> getAxesFromData() {
		List<String> axes = new ArrayList<>();
		// Only the first column whose fill is "ASSE" is taken, so the data can supply at most one
		// axis.
		Optional<Column> column = rawData.getColumns().stream().filter(c -> "ASSE".equals(c.getFill())).findFirst();
		if (column.isPresent()) {
			axes.add(column.get().getCode());
		}
		return axes;
	}

	/**
	 * Get the axes from properties
	 * 
	 * @return a list of axes
	 */
	public List<String> getAxesName() {
		List<String> axes = getAxesNameFromSetup();
		if (axes.isEmpty()) {
			axes = getAxesFromData();
		}
		return axes;
	}

	/**
	 * Return the list of axes name from setup
	 * 
	 * @return a list of axes name
	 */
	private List<String> getAxesNameFromSetup() {
		List<String> axes = new ArrayList<>();
		// When a DateAxis or TimeAxis EXA attribute exists, the Axe attribute is ignored. The date
		// column is listed before the time column, and either one may be absent if its value is
		// empty.
		if (hasTimelineOnMultipleAxes()) {
			if (existsAndNotEmptyAttribute(DATE_AXIS_ATTRIBUTE)) {
				axes.add(getResolvedAttributeValue(DATE_AXIS_ATTRIBUTE));
			}
			if (existsAndNotEmptyAttribute(TIME_AXIS_ATTRIBUTE)) {
				axes.add(getResolvedAttributeValue(TIME_AXIS_ATTRIBUTE));
			}
		} else if (getResolvedAttributeValue(AXIS_ATTRIBUTE_NAME) != null)
			axes.add(getResolvedAttributeValue(AXIS_ATTRIBUTE_NAME));
		return axes;
	}

	/**
	 * Number of max axes (graphs with multiple axes only)
	 * 
	 * @return axes
	 */
	public String getAxisSMax() {
		return getResolvedAttributeValue(AXIS_S_MAX);
	}

	/**
	 * Get the AxisYMin setup value
	 * 
	 * @return the AxisYMin item
	 */
	public String getAxesYMin() {
		return getResolvedAttributeValue("AxisYMin");
	}

	public String getAxisTimeName() {
		return getResolvedAttributeValue(AXIS_ATTRIBUTE_NAME);
	}

	/**
	 * NOTE: require Setup to be loaded
	 * 
	 * @return the Colors item
	 */
	public String getColors() {
		return this.getResolvedAttributeValue("Colors");
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.CHA;
	}

	/**
	 * Get a value from extensions by name
	 * 
	 * @param attribute
	 * @return the value
	 */
	public String getExtAttributeByName(String attribute) {

		String value = "";
		String ext = getExtension();

		// With no Ext setup an empty string is returned, not null. The extension is compiled again
		// on every call.
		if (ext == null)
			return value;

		AssignmentList st = AssigmentExecutor.compile(ext);
		VariableAssignment va = st.getAssignment(attribute);
		if (va != null)
			value = va.getVariableValue().getValue();

		return value;

	}

	/**
	 * Get a value from extensions by name
	 * 
	 * @param comp
	 * @param attribute
	 * @return the value
	 */
	public String getExtAttributeByName(String comp, String attribute) {

		String value = null;
		String ext = getExtension();

		if (ext == null)
			return value;

		// The extension attribute name is the component prefix joined directly to the attribute
		// name. This overload returns null instead of an empty string when the value is missing or
		// blank.
		String extVal = getExtAttributeByName(comp + attribute);
		if (extVal != null && !extVal.trim().isEmpty())
			value = extVal;

		return value;

	}

	/**
	 * Get the extension defined in the setup
	 * 
	 * @return the extension code
	 */
	public String getExtension() {
		if (existsAndNotEmptyAttribute(EXT))
			return getAttributeValue(EXT);
		else
			return null;
	}

	@Override
	public String getDebugInfo() {

		if (null != getRawData())
			return getRawData().getDebugInfo();

		return null;
	}

	/**
	 * NOTE: require Setup to be loaded
	 * 
	 * @return the Title item
	 */
	public String getGraphTitle() {
		return this.getResolvedAttributeValue("Title");
	}

	/**
	 * NOTE: require Setup to be loaded
	 * 
	 * @return the GraphType list
	 */
	public List<GraphType> getGraphTypes() {
		// The types are cached after the first call. The UNK fallback is stored in the field as
		// well, so a Typ value set later in the setup is ignored unless setGraphTypes resets the
		// field.
		if (graphTypes == null)
			graphTypes = existsAndNotEmptyAttribute("Typ")
					? extractGraphTypeList(getResolvedAttributeValue("Typ")) : null;

		if (graphTypes == null) {
			graphTypes = new ArrayList<>();
			graphTypes.add(GraphType.UNK);
		}

		return graphTypes;
	}

	/**
	 * Group options
	 * 
	 * @return the group operation
	 */
	public String getGroupOperation() {
		return getResolvedAttributeValue(GROUP_OPERATION);
	}

	public String getHeight() {
		return this.getResolvedAttributeValue("ForceHeight");
	}

	/**
	 * Get the angle of axis label N
	 * 
	 * @return N is a number
	 */
	public String getLabelAngle() {
		return getResolvedAttributeValue("LabelAngle");
	}

	/**
	 * Return the main type
	 * 
	 */
	public GraphType getMainGraphType() {

		// getGraphTypes never returns null unless setGraphTypes(List) was given null or an empty
		// list, so this guard covers only those cases.
		return this.getGraphTypes() == null || getGraphTypes().isEmpty() ? GraphType.UNK
				: this.getGraphTypes().get(0);
	}

	/**
	 * Get the raw data
	 * 
	 * @return a row data
	 */
	public TelbetixTable getRawData() {
		return this.rawData;
	}

	public int getSelectedRowIndex() {
		return selectedRowIndex;
	}

	/**
	 * Get the series
	 * 
	 * @return a serie
	 */
	public List<Column> getSeries() {
		return series;
	}

	/**
	 * Get the series columns
	 * 
	 * @return a series list
	 */
	public List<Column> getSeriesColumns() {
		String seriesAsString = getSeriesName();
		List<String> axes = getAxesName();
		List<String> series = new ArrayList<>();
		if (null != seriesAsString) {
			series.addAll(Arrays.asList(seriesAsString.split("\\s*\\|\\s*")));
		}

		TelbetixTable t = getRawData();
		// A column is a series only when it is not an axis and either it is named in the Series
		// setup or, when Series is empty, its fill is "SERIE". For example, with Series "A | B"
		// and axis "X", the columns A and B are kept, and X is excluded even if it is listed. The
		// split pattern trims the spaces around each "|".
		List<Column> ris = t.getColumns().stream()
				.filter(c -> !axes.contains(c.getCode())
						&& (series.contains(c.getCode()) || (series.isEmpty() && "SERIE".equals(c.getFill()))))
				.collect(Collectors.toList());
		// When nothing matches, the first numeric column is used. It is not checked against the
		// axes, so it can be a numeric axis column. If the table has no numeric column, the result
		// stays empty.
		if (ris.isEmpty()) {
			// add at least one series using the first numeric column
			Optional<Column> c = t.getColumns().stream().filter(col -> col.isNumber()).findFirst();
			if (c.isPresent())
				ris.add(c.get());
		}

		return ris;
	}

	/**
	 * Get the series list
	 * 
	 * @return a list
	 */
	public String getSeriesName() {
		return getResolvedAttributeValue(SERIES_ATTRIBUTE_NAME);
	}

	/**
	 * This returns a Boolean so that a missing or unrecognised value stays null, letting the
	 * caller apply its own default. Only the exact values "Yes" and "No" are matched.
	 */
	public Boolean getShowMarks() {
		if (existsAndNotEmptyAttribute("ShowMarks")) {
			String show = getResolvedAttributeValue("ShowMarks");
			if ("Yes".equals(show)) {
				return true;
			} else if ("No".equals(show)) {
				return false;
			}
		}
		// Default null
		return null;
	}

	/**
	 * NOTE: require Setup to be loaded
	 * 
	 * @return the Sort item
	 */
	public String getSort() {
		return this.getResolvedAttributeValue("Sort");
	}

	public Object getUserData() {
		return userData;
	}

	public TelbetixObject getXMax() {
		return XMax;
	}

	public TelbetixObject getXMin() {
		return XMin;
	}

	public String getYAxes() {
		return this.getResolvedAttributeValue("YAxes");
	}

	/**
	 * Check whether the AxisSMax property is set
	 * 
	 * @return true if AxisSMax is valorized
	 */
	public boolean hasAxisSMax() {
		return existsAndNotEmptyAttribute(AXIS_S_MAX);
	}

	public boolean hasLabelAngle() {
		return existsAndNotEmptyAttribute("LabelAngle");
	}

	public boolean hasLegend() {
		return existsAndNotEmptyAttribute("Leg") && "Yes".equals(getResolvedAttributeValue("Leg"));
	}

	/**
	 * Return true when YAxes property is valorized
	 * 
	 * @return
	 */
	public boolean hasYAxes() {
		return existsAndNotEmptyAttribute("YAxes");
	}

	/**
	 * Verify if the timeline depends on two different axis
	 * 
	 * @return a boolean
	 */
	public boolean hasTimelineOnMultipleAxes() {
		// This checks only that the attribute exists, so an empty DateAxis or TimeAxis still
		// switches to multi-axis mode.
		return getSetup().existsAttribute(SetupKey.EXA, DATE_AXIS_ATTRIBUTE)
				|| getSetup().existsAttribute(SetupKey.EXA, TIME_AXIS_ATTRIBUTE);
	}

	/**
	 * If no axes is time or date but a time or date axis is set by using EXA
	 * AXISDATE OR AXISTIME,then it will treated as Time or Date
	 * 
	 * @return true if recognized as time axis false otherwise
	 */
	public boolean hasTimeOrDateAxis() {
		// This is true if any axis column is a date or time, or if either EXA timeline attribute
		// exists even when it is empty. The null axis of an all-numeric table is neither.
		return !getAxes().stream().noneMatch(c -> c != null && (c.getColumnObject().isDate() || c.getColumnObject().isTime()))
				|| getSetup().existsAttribute(SetupKey.EXA, DATE_AXIS_ATTRIBUTE)
				|| getSetup().existsAttribute(SetupKey.EXA, TIME_AXIS_ATTRIBUTE);
	}

	/**
	 * Functions setup key: contains etc Int etc
	 * 
	 * @return true if a trend line exists
	 */
	public boolean hasTrendLine() {
		// This is a substring match, so any Functions value containing "Int" enables the trend
		// line.
		return existsAndNotEmptyAttribute("Functions") && getResolvedAttributeValue("Functions").contains("Int");
	}

	public boolean is3D() {
		return "3D".equalsIgnoreCase(getResolvedAttributeValue("Asp"));
	}

	/**
	 * By default all graphs are exportable
	 * 
	 * @return true if graph is exportable
	 */
	public boolean isExportable() {
		// Calendars are never exportable, whatever the Exportable setting says.
		return ((!this.existsAndNotEmptyAttribute("Exportable")) // Default is
																	// true
				|| "Yes".equalsIgnoreCase(getResolvedAttributeValue("Exportable")))
				&& !GraphType.CAL.equals(this.getMainGraphType()); // Calendar
																	// are not
																	// exportable
	}

	public boolean isMarker() {
		return "Marker".equalsIgnoreCase(getResolvedAttributeValue("Asp"));
	}

	public boolean isOffline() {
		return this.existsAndNotEmptyAttribute("Offline")
				&& "Yes".equalsIgnoreCase(this.getResolvedAttributeValue("Offline"));
	}

	public boolean isRawDataEmpty() {
		return getRawData() == null || getRawData().getRows().isEmpty();
	}

	public boolean isTextDisplay() {
		return "Text".equalsIgnoreCase(getResolvedAttributeValue("Asp"));
	}

	/**
	 * Use dynamism to determine if it is a selectable graph
	 * 
	 * @return true if at least one dynamism exists
	 */
	public boolean isSelectable() {
		return !getDynamisms().isEmpty();
	}

	public boolean isStacked() {
		// The match is case-sensitive. Only the exact value "STACKED" turns stacking on.
		return this.existsAndNotEmptyAttribute("Stack")
				&& "STACKED".equals(getResolvedAttributeValue("Stack"));
	}

	public void setGraphTypes(List<GraphType> graphTypes) {
		this.graphTypes = graphTypes;
	}

	public void setGraphTypes(String graphTypes) {
		this.graphTypes = extractGraphTypeList(graphTypes);
	}

	public void setRawData(TelbetixTable rawData) {
		this.rawData = rawData;
	}

	public void setSelectedRowIndex(int selectedRowIndex) {
		this.selectedRowIndex = selectedRowIndex;
	}

	/**
	 * Set the series from a serie columns list
	 * 
	 * @param series
	 */
	public void setSeries(List<Column> series) {
		this.series = series;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public void setXMax(TelbetixObject xMax) {
		XMax = xMax;
	}

	public void setXMin(TelbetixObject xMin) {
		XMin = xMin;
	}

	/**
	 * Update the max and min value of a series export
	 * 
	 * @param value
	 */
	public void updateMaxAndMin(TelbetixObject value) {
		// The first value seeds both XMin and XMax. After that, compareTo on TelbetixObject decides
		// the order, and a null value reaches compareTo directly.
		if (this.getXMin() == null || this.getXMin().compareTo(value) > 0)
			this.setXMin(value);
		if (this.getXMax() == null || this.getXMax().compareTo(value) < 0)
			this.setXMax(value);
	}

	/**
	 * Update the max and min value of a series export on multiple axis (date
	 * AND time)
	 * 
	 * @param date
	 * @param time
	 */
	public void updateMaxAndMinOnMultipleAxis(TelbetixObject date, TelbetixObject time) {
		// On the first call both maps are created and seeded with the same pair, so the min and
		// the max start equal. If only one map is null, both are recreated and any range already
		// collected in the other map is lost.
		if (this.getXMinOnMultipleAxes() == null || this.getXMaxOnMultipleAxes() == null) { // first
																							// time
			this.setXMinOnMultipleAxes(new HashMap<String, TelbetixObject>());
			this.setXMaxOnMultipleAxes(new HashMap<String, TelbetixObject>());
			this.getXMinOnMultipleAxes().put(DATE_AXIS_ATTRIBUTE, date);
			this.getXMinOnMultipleAxes().put(TIME_AXIS_ATTRIBUTE, time);
			this.getXMaxOnMultipleAxes().put(DATE_AXIS_ATTRIBUTE, date);
			this.getXMaxOnMultipleAxes().put(TIME_AXIS_ATTRIBUTE, time);

		} else {
			// Max and min compare the date codes first and use the time codes only to break a tie,
			// so a pair replaces the current max only when it is strictly later as a (date, time)
			// pair. The comparison is on getCodice strings, so the ordering is lexicographic and
			// is chronological only if the codes are fixed-width and written from the most to the
			// least significant field.
			if (this.getXMaxOnMultipleAxes().get(DATE_AXIS_ATTRIBUTE).getCodice().compareTo(date.getCodice()) < 0
					|| (this.getXMaxOnMultipleAxes().get(DATE_AXIS_ATTRIBUTE).getCodice().compareTo(date.getCodice()) == 0
							&& this.getXMaxOnMultipleAxes().get(TIME_AXIS_ATTRIBUTE).getCodice()
									.compareTo(time.getCodice()) < 0)) {
				this.getXMaxOnMultipleAxes().put(DATE_AXIS_ATTRIBUTE, date);
				this.getXMaxOnMultipleAxes().put(TIME_AXIS_ATTRIBUTE, time);
			}
			if (this.getXMinOnMultipleAxes().get(DATE_AXIS_ATTRIBUTE).getCodice().compareTo(date.getCodice()) > 0
					|| (this.getXMinOnMultipleAxes().get(DATE_AXIS_ATTRIBUTE).getCodice().compareTo(date.getCodice()) == 0
							&& this.getXMinOnMultipleAxes().get(TIME_AXIS_ATTRIBUTE).getCodice()
									.compareTo(time.getCodice()) > 0)) {
				this.getXMinOnMultipleAxes().put(DATE_AXIS_ATTRIBUTE, date);
				this.getXMinOnMultipleAxes().put(TIME_AXIS_ATTRIBUTE, time);
			}
		}

	}

	public Map<String, TelbetixObject> getXMinOnMultipleAxes() {
		return XMinOnMultipleAxes;
	}

	public void setXMinOnMultipleAxes(Map<String, TelbetixObject> xMinOnMultipleAxes) {
		XMinOnMultipleAxes = xMinOnMultipleAxes;
	}

	public Map<String, TelbetixObject> getXMaxOnMultipleAxes() {
		return XMaxOnMultipleAxes;
	}

	public void setXMaxOnMultipleAxes(Map<String, TelbetixObject> xMaxOnMultipleAxes) {
		XMaxOnMultipleAxes = xMaxOnMultipleAxes;
	}

}
