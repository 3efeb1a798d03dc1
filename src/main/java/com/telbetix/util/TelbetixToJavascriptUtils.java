/*
 * Turns Telbetix graph and Gantt components into Google Charts JavaScript by filling Apache
 * Velocity templates loaded from the classpath. For a graph, column declarations and data rows
 * come from the axes and series. Sorting, title style, height, axis options, colors, chart type
 * and extra options are then added to the context as ready-made JavaScript fragments before
 * graph.vm is merged. For a Gantt, each data row becomes an array literal and gantt.vm is merged.
 * extractRows runs before setTickInterval because the row pass passes every axis value to the
 * graph's max/min update methods, and setTickInterval reads those extremes.
 */
package com.telbetix.util;

import it.zenviro.comp.gantt.Gantt;
import it.zenviro.comp.graph.Graph;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.util.TelbetixUtils;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;

public class TelbetixToJavascriptUtils {

	/**
	 * Holds two single-quoted color entries; only the GeoChart branch of setLastOptions uses it,
	 * to build colorAxis.
	 */
	private static final String COLORS_PATTERN = "{ colors: ['%s', '%s'] }";
	
	// default start color of Google 
	private static final String DEFAULT_START_COLOR = "#efe6dc";
	// default end color of Google 
	private static final String DEFAULT_END_COLOR = "#109618";
	
	// ["row1", "row1", new Date(2019, 8, 12), new Date(2019, 10, 1), null, 0, null]
	private static final String ROW_PATTERN = "[\"%s\", \"%s\", new Date(%d, %d, %d, %d, %d, %d), new Date(%d, %d, %d, %d, %d, %d), null, %d, null],";

	/**
	 * Yields ", <number>" for one candlestick value. When showMarks is true it also adds the
	 * escaped raw code as a quoted annotation, matching the annotation column extractColumns
	 * declares after each series. A null showMarks counts as false.
	 */
	private static StringBuilder appendTelbetixObjectAsNumber(TelbetixObject so, Graph g) {
		StringBuilder sb = new StringBuilder(", ").append(so.asNumber());
		if (Optional.ofNullable(g.getShowMarks()).orElse(Boolean.FALSE)) {
			sb.append(", '").append(escapeJs(so.getCodice())).append("'");
		}
		return sb;
	}

	/**
	 * Escapes text for a JavaScript string literal in either quote style. Null input gives null
	 * back, which StringBuilder.append writes as the text null.
	 */
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			// U+2028 and U+2029 are line terminators that older JavaScript engines reject inside
			// string literals.
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Acts only when the graph has exactly one axis and that axis is a time axis. The axis column
	 * object's code "2" adds a seconds format, "3" adds an hours-and-minutes format, and any other
	 * code adds nothing.
	 */
	static void chooseHformat(Graph graph, List<String> hAxis) {
		if (graph.getAxes().size() == 1 && graph.getAxes().get(0).isTime()) {
			TelbetixObject so = graph.getAxes().get(0).getColumnObject();
			if ("2".equals(so.getCodice())) {
				hAxis.add("format: 'H:mm:ss'"); // format of the text labels
			} else if ("3".equals(so.getCodice())) {
				hAxis.add("format: 'H:mm'"); // format of the text labels
			}
		}
	}

	/**
	 * Declares the DataTable columns in the same order extractRows writes values. A timeline on
	 * multiple axes collapses all axes into one datetime column, because extractRows merges the
	 * date and time into one value. Example: one string axis and two series with showMarks on
	 * gives five columns: the axis, then a value and an annotation column for each series.
	 */
	private static List<String> extractColumns(Graph g, List<Column> series) {
		List<String> cols = new ArrayList<>();
		if (g.hasTimelineOnMultipleAxes()) {
			cols.add("{ label: 'Date', type: 'datetime' } ");
		} else {
			g.getAxes().forEach(c -> {
				StringBuilder sb = new StringBuilder(" { label: '").append(escapeJs(c.getText().replaceAll("\n", " "))).append("', type: '");
				if (c.isDate() || c.isTime()) {
					sb.append("datetime");
				} else if (c.isNumber()) {
					sb.append("number");
				} else {
					sb.append("string");
				}
				sb.append("' } ");
				cols.add(sb.toString());
			});
		}
		// Series columns are only datetime or number, never string, so non-date series values must
		// be numeric.
		series.forEach(c -> {
			StringBuilder sb =	new StringBuilder(" { label: '").append(escapeJs(c.getText().replaceAll("\n", " "))).append("', type: '");
			if (c.isDate() || c.isTime()) {
				sb.append("datetime");
			} else {
				sb.append("number");
			}
			sb.append("' } ");
			
			cols.add(sb.toString());
			if (Optional.ofNullable(g.getShowMarks()).orElse(Boolean.FALSE)) {
				cols.add(" {type: 'string', role: 'annotation'} ");
			}
		});
		return cols;
	}

	/**
	 * Builds one array literal per raw data row. A row is left out when a date axis value is
	 * missing, so there can be fewer rows than in the raw data. Time-only values are placed on the
	 * current day by fromObjToCalendar.
	 */
	private static List<String> extractRows(Graph g, List<Column> series) {
		List<String> rows = new ArrayList<>();
		g.getRawData().getRows().forEach(row -> {
			StringBuilder sb = new StringBuilder("[");
			if (!g.hasTimelineOnMultipleAxes()) {
				boolean success = true;
				for (Column c : g.getAxes()) {
					// The lookup is by column code. For the branches after the date check, a
					// missing cell makes the calls on so below throw NullPointerException.
					TelbetixObject so = row.get(c.getCode());
					if (c.isDate()) {
						if (so == null || so.asDate() == null) {
							success = false;
							break;
						} else {
							sb.append(formatDateValue(so, null));
						}
					} else if (c.isTime()) {
						sb.append(formatDateValue(null, so));
					} else if (c.isNumber()) {
						// Number axes write the raw code unquoted, so it enters the script exactly
						// as stored.
						sb.append(so.getCodice());
					} else {
						sb.append("'").append(escapeJs(so.getCodice())).append("'");
					}
					g.updateMaxAndMin(so);
				}
				if (!success) {
					// This return only leaves the lambda for the current row, so the partly built
					// row is discarded and the following rows are still processed. Axes before the
					// failing date axis have already been passed to updateMaxAndMin.
					return;
				}
			} else {
				// The row's date and time come from the columns named by the DateAxis and TimeAxis
				// attributes. They are merged into the single datetime value that extractColumns
				// declared.
				TelbetixObject dateAxisObj = row.get(g.getAttributeValue("DateAxis"));
				TelbetixObject timeAxisObj = row.get(g.getAttributeValue("TimeAxis"));

				String axisValue = formatDateValue(dateAxisObj, timeAxisObj);
				sb.append(axisValue);

				g.updateMaxAndMinOnMultipleAxis(dateAxisObj, timeAxisObj);
			}
			
			// Series arrive as open, high, low, close at indexes 0 to 3 and are written as low,
			// open, close, high, that is indexes 2, 0, 3, 1. Any other series count falls through
			// to the generic loop.
			if (isCandlestick(g) && series.size() == 4) {
				Column low = series.get(2);
				TelbetixObject so = row.get(low.getCode());
				sb.append(appendTelbetixObjectAsNumber(so, g));

				// open first from Telbetix to Javascript
				Column open = series.get(0);
				so = row.get(open.getCode());
				sb.append(appendTelbetixObjectAsNumber(so, g));

				Column close = series.get(3);
				so = row.get(close.getCode());
				sb.append(appendTelbetixObjectAsNumber(so, g));

				Column high = series.get(1);
				so = row.get(high.getCode());
				sb.append(appendTelbetixObjectAsNumber(so, g));
			} else {
				series.forEach(c -> {
					TelbetixObject so = row.get(c.getCode());
					if (c.isDate()) {
						sb.append(", ").append(formatDateValue(so, null));
					} else if (c.isTime()) {
						sb.append(", ").append(formatDateValue(null, so));
					} else {
						// asNumber is called on the cell directly, so every non-date series cell
						// must be present in the row.
						sb.append(", ").append(so.asNumber());
					}
					if (Optional.ofNullable(g.getShowMarks()).orElse(Boolean.FALSE)) {
						sb.append(", '").append(escapeJs(so.getCodice())).append("'");
					}

				});
			}
			sb.append("]");
			rows.add(sb.toString());
		});
		return rows;
	}

	/**
	 * Returns a JavaScript Date built from epoch milliseconds. A date object whose asDate is null
	 * gives "new Date()", which is the browser's current time. Example: a date plus a time of
	 * 14:30:05 gives that day at 14:30:05 in the JVM default zone.
	 */
	private static String formatDateValue(TelbetixObject dateAxisObj, TelbetixObject timeAxisObj) {
		if (dateAxisObj != null && dateAxisObj.asDate() == null) {
			return "new Date()";
		} else {
			return "new Date(" + fromObjToCalendar(dateAxisObj, timeAxisObj).getTimeInMillis() + ")";
		}
	}

	/**
	 * Starts from the current instant in the JVM default zone. A date replaces the whole instant.
	 * A time then overwrites hour, minute and second only, so milliseconds come from the date or,
	 * with a time alone, from the current instant.
	 */
	private static Calendar fromObjToCalendar(TelbetixObject dateAxisObj, TelbetixObject timeAxisObj) {
		Calendar cal = Calendar.getInstance();
		if (dateAxisObj != null) {
			cal.setTime(dateAxisObj.asDate());
		}
		if (timeAxisObj != null) {
			LocalTime lt = timeAxisObj.asLocalTime();
			cal.set(Calendar.HOUR_OF_DAY, lt.getHour());
			cal.set(Calendar.MINUTE, lt.getMinute());
			cal.set(Calendar.SECOND, lt.getSecond());
		}

		return cal;
	}

	/*
	 * Build the rows for the gantt
	 */
	private static String getRows (Gantt gantt) {
		// Rows are written only when both a date column and a description column are set;
		// otherwise the method returns an empty string. Without an end date the end is the next
		// day number. A start on day 31 gives day 32, which JavaScript's Date constructor rolls
		// into the following month.
		StringBuilder sb = new StringBuilder();
		if (gantt.hasDateColumn() && gantt.hasDescriptionColumn()) {
			gantt.getData().getRows().forEach(row -> {
				String dateColumn 			= gantt.getDateColumn();
				String startHourColumn 		= gantt.getStartHour();
				String endDateColumn 		= gantt.getEndDateColumn();
				String endHourColumn 		= gantt.getEndHour();
				String descrColumn 			= gantt.getDescriptionColumn();
				String progressCol 			= gantt.getProgressColumn();

				// The task id comes from the "rowKey" column's code.
				String id = row.get("rowKey").getCodice();

				Date startDate = row.get(dateColumn).asDate();
				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				int startYear = cal.get(Calendar.YEAR);
				int startMonth = cal.get(Calendar.MONTH);
				int startDay = cal.get(Calendar.DAY_OF_MONTH);
				int startHour;
				int startMinute;
				int startSecond;
				// Without a start-hour column the task starts at midnight. The end time below
				// follows the same rule.
				if (startHourColumn != null) {
					LocalTime lt = row.get(startHourColumn).asLocalTime();
					startHour = lt.getHour();
					startMinute = lt.getMinute();
					startSecond = lt.getSecond();
				} else {
					startHour = 0;
					startMinute = 0;
					startSecond = 0;
				}

				int endYear;
				int endMonth;
				int endDay;
				// Each of the three checks guards against a missing end column, a missing cell or
				// a cell without a date.
				if (endDateColumn != null && row.get(endDateColumn) != null && row.get(endDateColumn).asDate() != null) {
					cal.setTime(row.get(endDateColumn).asDate());
					endYear = cal.get(Calendar.YEAR);
					endMonth = cal.get(Calendar.MONTH);
					endDay = cal.get(Calendar.DAY_OF_MONTH);
				} else {
					endYear = startYear;
					endMonth = startMonth;
					endDay = startDay+1;
				}
				int endHour;
				int endMinute;
				int endSecond;
				if (endHourColumn != null) {
					LocalTime lt = row.get(endHourColumn).asLocalTime();
					endHour = lt.getHour();
					endMinute = lt.getMinute();
					endSecond = lt.getSecond();
				} else {
					endHour = 0;
					endMinute = 0;
					endSecond = 0;
				}
				int progress;
				if (progressCol != null) {
					progress = row.get(progressCol).asNumber().intValue();
				} else {
					progress = 0;
				}

				sb.append(String.format(ROW_PATTERN, escapeJs(id), escapeJs(row.get(descrColumn).getCodice()), 
						startYear, startMonth, startDay, startHour, startMinute, startSecond,
						endYear, endMonth, endDay, endHour, endMinute, endSecond, progress));
			} );
		}
		// The buffer is empty when no rows were built, so nothing is deleted.
		if (sb.length() > 0) {
			sb.delete(sb.length()-1, sb.length()); //remove last comma
		}
		return sb.toString();
	}

	/**
	 * Yields one ComboChart series type for each graph type, in the order getGraphTypes returns
	 * them. LINE maps to line, AREA to area, and every other type to bars. setLastOptions uses the
	 * list position as the series index.
	 */
	private static List<String> getSeriesFromGraph(Graph graph) {
		List<String> types = new ArrayList<>();
		for (Graph.GraphType t : graph.getGraphTypes()) {
			switch (t) {
			case LINE:
				types.add("line");
				break;
			case AREA:
				types.add("area");
				break;
			default:
				types.add("bars");
				break;
			}
		}
		return types;
	}

	/*
	 * Create a complete and useable chart from Telbetix data.
	 */
	public static String ganttToJavascript (Gantt g) throws Exception {
		// A missing Gantt, missing data or zero rows gives null instead of a script.
		if (g == null || g.getData() == null || g.getData().getRows().isEmpty()) {
			return null;
		}

		// Each call builds and initialises a new engine whose templates are resolved on the
		// classpath.
		VelocityEngine ve = new VelocityEngine();

		Properties props = new Properties();
		props.put("resource.loader", "class");
		props.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");

		ve.init(props);

		Template	t 			= ve.getTemplate("/com/telbetix/util/gantt.vm", StandardCharsets.UTF_8.name() );
		// The template sees the Gantt under "comp" and the prebuilt row list under "rows".
		TelbetixVelocityContext   context 	= TelbetixVelocityContext.createTelbetixTableVelocityContext(g.getData());
		context.put("comp", g);
		context.put("rows", getRows(g));

		StringWriter sw = new StringWriter();

		t.merge(context, sw);

		return sw.toString();
	}

	/*
	 * Create a complete and useable chart from Telbetix data.
	 */
	public static String graphToJavascript(Graph graph) throws Exception {

		// A missing graph or empty raw data gives null instead of a script.
		if (graph == null || graph.isRawDataEmpty()) {
			return null;
		}

		VelocityEngine ve = new VelocityEngine();

		Properties props = new Properties();
		props.put("resource.loader", "class");
		props.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");

		ve.init(props);

		Template t = ve.getTemplate("/com/telbetix/util/graph.vm", StandardCharsets.UTF_8.name());
		TelbetixVelocityContext context = TelbetixVelocityContext.createTelbetixTableVelocityContext(graph.getRawData());
		context.put("graph", graph);

		List<Column> series = graph.getSeriesColumns();

		context.put("columns", extractColumns(graph, series));

		context.put("rows", extractRows(graph, series));

		// Keys are only added to the context when the matching setting exists, so the template has
		// to handle missing keys.
		setSorting(context, graph);

		String title = graph.getGraphTitle();
		context.put("title", title == null ? "" : title);

		setTextStyle(context, graph);

		setHeight(context, graph);

		// Collects horizontal-axis fragments and joins them with ", ". Example: angle 45 and time
		// code "3" give "slantedText: true, slantedTextAngle: 45, format: 'H:mm'".
		List<String> hAxis = new ArrayList<>();

		setLabelAngle(graph, hAxis);

		chooseHformat(graph, hAxis);

		hAxis.addAll(setTickInterval(graph));

		// The same raw value sets both maxValue and the view window's upper bound.
		if (graph.hasAxisSMax()) {
			String m = graph.getAxisSMax();
			hAxis.add("maxValue: " + m + ", viewWindow:  { max: " + m + " }");
		}

		if (!hAxis.isEmpty()) {
			context.put("hAxis", hAxis.stream().collect(Collectors.joining(", ")));
		}

		setVAxis(context, graph);

		seriesColors(context, graph);

		setLastOptions(context, graph);

		StringWriter sw = new StringWriter();

		t.merge(context, sw);

		return sw.toString();
	}

	/**
	 * Only a graph with a single type whose main type is OHLC or CANDLESTICK counts, so a
	 * combination with other types returns false.
	 */
	static boolean isCandlestick(Graph g) {
		if (g.getGraphTypes().size() > 1) {
			return false;
		}
		return Graph.GraphType.OHLC.equals(g.getMainGraphType()) || Graph.GraphType.CANDLESTICK.equals(g.getMainGraphType());
	}

	/**
	 * Splits the color setting on '|' and converts each entry with TelbetixUtils.getRGB. "colors"
	 * is set only when every entry converts. For "A|B" where B cannot be resolved, nothing is put.
	 */
	@SuppressWarnings("unchecked")
	static void seriesColors(TelbetixVelocityContext context, Graph g) {
		String colorsFromSetup = g.getColors();
		if (colorsFromSetup != null) {
			String[] colors = colorsFromSetup.split("\\|");
			List<String> formattedColors = new ArrayList<>();
			for(String color : colors) {
				String rgb = TelbetixUtils.getRGB(color);
				if (rgb != null) {
					formattedColors.add("'"+rgb+"'");
				}
			}
			if (colors.length == formattedColors.size()) {
				context.put("colors", formattedColors.stream().collect(Collectors.joining(", ")));
			}
		}
	}

	/**
	 * A null or empty height falls back to the integer 300; any other value is passed on as the
	 * raw string.
	 */
	@SuppressWarnings("unchecked")
	static void setHeight(TelbetixVelocityContext context, Graph graph) {
		String height = graph.getHeight();
		if (height != null && !height.isEmpty()) {
			context.put("height", height);
		} else {
			context.put("height", 300);
		}
	}

	/**
	 * Negative angles are made positive and angles above 90 become 0. For example -45 gives 45 and
	 * 120 gives 0. A non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	static void setLabelAngle(Graph graph, List<String> hAxis) {
		if(graph.hasLabelAngle()) {
			Integer labelAngle = Integer.valueOf(graph.getLabelAngle());
			if (labelAngle < 0) {
				labelAngle *= -1;
			}
			if (labelAngle > 90) {
				labelAngle = 0;
			}
			hAxis.add("slantedText: true, slantedTextAngle: " + labelAngle);
		}
	}

	/**
	 * Chooses the Google chart class and collects extra options in a map. Each option is appended
	 * as ", key:value" so the template can place them after its own options. HashMap gives the
	 * options no set order.
	 */
	@SuppressWarnings("unchecked")
	static void setLastOptions(TelbetixVelocityContext context, Graph graph) {

		Map<String, Object> options = new HashMap<>();

		List<String> seriesType = null;

		String chartType;

		// More than one graph type always produces a ComboChart with a type for each series,
		// whatever the main type is.
		if (graph.getGraphTypes().size() > 1) {
			chartType = "ComboChart";
			seriesType = getSeriesFromGraph(graph);
		} else {
			switch (graph.getMainGraphType()) {
			case LINE:
				chartType = "LineChart";
				break;
			case AREA:
				chartType = "AreaChart";
				break;
			case PIE:
				chartType = "PieChart";
				if (graph.is3D()) {
					options.put("is3D", true);
				}
				break;
			case HBAR:
				chartType = "BarChart";
				setStacked(graph, options);
				break;
			case BUBBLE:
				chartType = "BubbleChart";
				break;
			case OHLC:
			case CANDLESTICK:
				chartType = "CandlestickChart";
				break;
			case GEO:
				chartType = "GeoChart";
				// The display mode is wrapped in single quotes, while the colors below are
				// inserted as given.
				String dspMode = graph.getExtAttributeByName(graph.getMainGraphType().name(), "DspMod");
				if (dspMode != null) {
					options.put("displayMode", "'" +dspMode + "'");
				}
				// When only one of the two colors is set, the other falls back to its default
				// constant. When neither is set, no colorAxis is added.
				String startColor = graph.getExtAttributeByName(graph.getMainGraphType().name(), "StartCol");
				String endColor = graph.getExtAttributeByName(graph.getMainGraphType().name(), "EndCol");
				
				if(startColor != null && endColor != null) {
					options.put("colorAxis", String.format(COLORS_PATTERN, startColor, endColor));
				} else if (startColor != null) {
					// if the endColor has not been specified, I put the default endColor of Google
					options.put("colorAxis", String.format(COLORS_PATTERN, startColor, DEFAULT_END_COLOR));
				} else if (endColor != null) {
					// if the startColor has not been specified, I put the default startColor of Google
					options.put("colorAxis", String.format(COLORS_PATTERN, DEFAULT_START_COLOR, endColor));
				}
				break;
			case CAL:
				chartType = "Calendar";
				// Gives "{cellSize: N}" when CellSize is set and "{}" otherwise.
				StringBuilder calendarOptions = new StringBuilder("{");
				String cellSize = graph.getExtAttributeByName(graph.getMainGraphType().name(), "CellSize");
				if(cellSize != null) {
					calendarOptions.append("cellSize: " + cellSize );
				}
				options.put("calendar", calendarOptions.append("}").toString());
				break;
			default:
				chartType = "ColumnChart";
				setStacked(graph, options);
				break;
			}
		}

		// Example: types LINE then AREA with YAxes "Y0|Y1" give "0: {targetAxisIndex: 0, type:
		// 'line'}, 1: {targetAxisIndex: 1, type: 'area'}". With YAxes alone, the count comes from
		// the series columns and only targetAxisIndex is written.
		if (seriesType != null || graph.hasYAxes()) {
			StringBuilder sb = new StringBuilder();
			int seriesCount = seriesType != null ? seriesType.size() : graph.getSeriesColumns().size();
			for (int i = 0; i < seriesCount; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(i).append(": {");
				if (graph.hasYAxes()) {
					sb.append("targetAxisIndex: ").append(getAxesNumber(i, graph));
				}
				if (seriesType != null) {
					if (graph.hasYAxes()) {
						sb.append(", ");
					}
					sb.append("type: '").append(seriesType.get(i)).append("'");
				}
				sb.append("}");
			}
			context.put("series", sb.toString());
		}

		context.put("visualization", chartType);

		StringBuilder sb = new StringBuilder();

		options.forEach((key, value) -> sb.append(", ").append(key).append(":").append(value));

		context.put("options", sb.toString());
	}

	/**
	 * ASC or DES, in any case, sorts on column 1, the first column after the axis. A date or time
	 * axis then adds an ascending sort on column 0. Example: DES with a date axis gives "{column:
	 * 1,desc: true}, {column: 0}".
	 */
	static void setSorting(TelbetixVelocityContext context, Graph graph) {
		List<String> sortMode = new ArrayList<>();
		if ("DES".equalsIgnoreCase(graph.getSort())) {
			sortMode.add("{column: 1,desc: true}");
		} else if ("ASC".equalsIgnoreCase(graph.getSort())) {
			sortMode.add("{column: 1}");
		}

		// When hasTimeOrDateAxis is false, the graph must have at least one axis or get(0) throws.
		if(graph.hasTimeOrDateAxis() || graph.getAxes().get(0).isDate() || graph.getAxes().get(0).isTime()) {
			sortMode.add("{column: 0}");
		}
		if(!sortMode.isEmpty()) {
			context.put("sortMode", sortMode.stream().collect(Collectors.joining(", ")));
		}
	}

	static void setStacked(Graph g, Map<String, Object> options) {
		if(g.isStacked()) {
			options.put("isStacked", true);
		}
	}

	/**
	 * TitleSize is inserted raw. TitleColor is resolved, converted by getRGB and quoted. Example:
	 * both set give "fontSize: 14, color: '<rgb>'".
	 */
	static void setTextStyle(TelbetixVelocityContext context, Graph graph) {
		List<String> titleTextStyle = new ArrayList<>();

		String titleSize = graph.getAttributeValue("TitleSize");
		
		if(null != titleSize && !titleSize.isEmpty()) {
			titleTextStyle.add("fontSize: " + titleSize);
		}
		
		String titleColor = graph.getResolvedAttributeValue("TitleColor");

		if(titleColor != null && !titleColor.isEmpty()) {
			titleTextStyle.add("color: '" + TelbetixUtils.getRGB(titleColor) + "'");
		}

		if(!titleTextStyle.isEmpty()) {
			context.put("titleTextStyle", titleTextStyle.stream().collect(Collectors.joining(", ")));	
		}
	}

	/**
	 * Runs only when TickInterval is set. It returns a view window from the graph's extremes and a
	 * gridline count of ceil(span / interval). Date and time spans are in milliseconds, so the
	 * interval is read in milliseconds for those axes. Example: a time axis from 08:00:00 to
	 * 10:00:00 with interval 3600000 gives a span of 7200000 and a count of 2.0.
	 */
	static List<String> setTickInterval(Graph graph) {

		List<String> ticks = new ArrayList<>();

		String tickInterval = graph.getAttributeValue("TickInterval");

		if(null != tickInterval && !tickInterval.isEmpty()) {
			long spanValues = 0;
			String max = null;
			String min = null;

			// When no branch matches, max and min stay null and the span stays 0, giving
			// "max:null, min: null" and a count of 0.0.
			if (graph.hasTimeOrDateAxis()) {	
				if (graph.hasTimelineOnMultipleAxes()) {
					max = formatDateValue(graph.getXMaxOnMultipleAxes().get("DateAxis"), graph.getXMaxOnMultipleAxes().get("TimeAxis"));
					min = formatDateValue(graph.getXMinOnMultipleAxes().get("DateAxis"), graph.getXMinOnMultipleAxes().get("TimeAxis"));

					spanValues = fromObjToCalendar(graph.getXMaxOnMultipleAxes().get("DateAxis"), graph.getXMaxOnMultipleAxes().get("TimeAxis")).getTimeInMillis() - fromObjToCalendar(graph.getXMinOnMultipleAxes().get("DateAxis"), graph.getXMinOnMultipleAxes().get("TimeAxis")).getTimeInMillis();

				} else if (graph.getAxes().size() == 1 && graph.getAxes().get(0).isDate()) {
					max = formatDateValue(graph.getXMax(), null);
					min = formatDateValue(graph.getXMin(), null);

					spanValues = fromObjToCalendar(graph.getXMax(),null).getTimeInMillis() - fromObjToCalendar(graph.getXMin(),null).getTimeInMillis();
				}

				// This check runs apart from the date branches and only matches a single time
				// axis. Both of its instants are placed on the current day.
				if (graph.getAxes().size() == 1 && graph.getAxes().get(0).isTime()) {
					max = formatDateValue(null, graph.getXMax());
					min = formatDateValue(null,graph.getXMin());

					spanValues = fromObjToCalendar(null, graph.getXMax()).getTimeInMillis() - fromObjToCalendar(null,graph.getXMin()).getTimeInMillis();
				}
			} else if (graph.getAxes().size() == 1 && graph.getAxes().get(0).isNumber()) {
				// Number extremes are used as their raw codes.
				max = graph.getXMax().getCodice();
				min = graph.getXMin().getCodice();

				// A code containing a decimal point makes Long.valueOf throw
				// NumberFormatException.
				spanValues = Long.valueOf(graph.getXMax().getCodice()) - Long.valueOf(graph.getXMin().getCodice());
			}

			ticks.add("viewWindow: { max:" + max + ", min: " + min + "}");
			// The division is done in floating point before Math.ceil, so a span of 25 with
			// interval 10 gives count 3.0.
			ticks.add("gridlines: { count:" + Math.ceil((double) spanValues/Long.valueOf(tickInterval)) + "}");
		}
		return ticks;
	}

	/**
	 * Combines the per-axis entries from insertYAxis with an optional minValue. The result goes
	 * under "vAxes" when YAxes exist and under "vAxis" otherwise, and nothing is put when both
	 * parts are empty. Example: YAxes "Y0|Y2" with minimum 0 gives "0:{textPosition:
	 * 'out'},2:{textPosition: 'in'}, minValue: 0".
	 */
	@SuppressWarnings("unchecked")
	static void setVAxis(TelbetixVelocityContext context, Graph graph) {

		// With YAxes, minValue follows the axis entries after a comma.
		String verticalProperties = insertYAxis(graph).append(graph.getAxesYMin() != null ? (graph.hasYAxes() ? ", " : "") + "minValue: " + graph.getAxesYMin() : "").toString();
		if (!verticalProperties.isEmpty()) {
			context.put(graph.hasYAxes() ? "vAxes" : "vAxis", verticalProperties);
		}
	}

	/**
	 * Turns each '|'-separated axis code into an entry keyed by its index, with commas between
	 * entries. A duplicated code repeats its key.
	 */
	private static StringBuilder insertYAxis(Graph graph) {
		String yAxes = graph.getYAxes();
		StringBuilder axs = new StringBuilder();
		if (null != yAxes && !yAxes.isEmpty()) {
			String[] axisCodes = yAxes.split("\\|");

			for(int i = 0; axisCodes.length > i; i++) {
				int currentAxis = getVAxesIndex(axisCodes[i]);

				// Axis indexes above 1 put their labels inside the plot; 0 and 1 keep them
				// outside.
				axs.append( currentAxis + ":{" + ( currentAxis > 1 ? "textPosition: 'in'" : "textPosition: 'out'" ) + "}" );

				if (axisCodes.length > i + 1) {
					axs.append(",");
				}

			}
		}
		return axs;
	}

	/**
	 * Removes every "Y" and parses the rest, so "Y1" gives 1. An empty code gives 0, and a
	 * remainder that is not numeric throws NumberFormatException.
	 */
	static int getVAxesIndex(String axis) {
		return !axis.isEmpty() ? Integer.valueOf(axis.replace("Y", "")) : 0;
	}

	/**
	 * Maps a series position to the axis code at the same position in YAxes. Positions past the
	 * list fall back to axis 0; for example, position 2 with "Y0|Y1" gives 0.
	 */
	static int getAxesNumber(int columnPosition, Graph graph) {
		int y = 0;

		if (graph.hasYAxes()) {
			String[] axes = graph.getYAxes().split("\\|");
			if (axes.length > columnPosition) {
				y = getVAxesIndex(axes[columnPosition]);
			}
		}

		return y;
	}
}
