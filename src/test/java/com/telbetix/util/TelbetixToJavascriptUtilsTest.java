/*
 * Checks the Google Charts script that TelbetixToJavascriptUtils writes for a Graph and a Gantt.
 * table builds a TelbetixTableImpl from "code:ogg" column specs and "|"-separated rows, and setup
 * stores attribute pairs under one SetupKey. graph runs the conversion with key G:1 and fails if a
 * $ is left in the script. Cases cover series and axis choice, sort, height, colours, tick
 * intervals, label angles, candlestick order, combo charts with several vertical axes, and null
 * results for missing data.
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.*;

import it.zenviro.comp.gantt.Gantt;
import it.zenviro.comp.graph.Graph;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TelbetixToJavascriptUtilsTest {

    /**
     * A category column C and three numeric series, V1 to V3.
     */
    private static final String SALES = "C:CNCOL,V1:NR,V2:NR,V3:NR";

    /** A table as a DAO fills it: columns "code:ogg", rows of "|"-separated codes. */
    private static TelbetixTableImpl table(String cols, String... rows) {
        TelbetixTableImpl t = new TelbetixTableImpl();
        for (String c : cols.split(",")) {
            Column col = new Column(c.split(":")[0]);
            col.setOgg(c.split(":")[1]);
            // The label written by addColumn is "T" plus the column code.
            col.setText("T" + col.getCode());
            t.getColumnsMap().put(col.getCode(), col);
        }
        for (String r : rows) {
            Map<String, TelbetixObject> row = new LinkedHashMap<>();
            String[] v = r.split("\\|");
            int i = 0;
            for (Column c : t.getColumns()) {
                // Each cell is the column's canonical form joined by ";" to the row's value. A row
                // with fewer values than columns throws.
                row.put(c.getCode(), new TelbetixObject(c.getCanonicalForm() + ";" + v[i++]));
            }
            t.addRow(row);
        }
        return t;
    }

    private static Setup setup(SetupKey key, String... attrs) {
        Setup s = new Setup();
        for (int i = 0; i < attrs.length; i += 2) {
            s.getAttributes(key).put(attrs[i], attrs[i + 1]);
        }
        return s;
    }

    private static String graph(TelbetixTableImpl data, String... attrs) throws Exception {
        Graph g = new Graph();
        g.setKey("G:1");
        g.setSetup(setup(SetupKey.EXA, attrs));
        g.setRawData(data);
        String js = TelbetixToJavascriptUtils.graphToJavascript(g);
        // A $ in the script fails the test, with the script as the message.
        assertFalse(js != null && js.contains("$"), js);
        return js;
    }

    private static String sales(String... attrs) throws Exception {
        // V3 appears only when a Series setting names it.
        return graph(table(SALES, "A|1|2.5|9", "B|30|4|9"), attrs);
    }

    @Test
    void graphToJavascript() throws Exception {
        // Trace: #F80 expands to #ff8800 and 0;0;255 becomes #0000ff. VBAR maps to ColumnChart,
        // and the key G:1 becomes the element id G_1. The height defaults to 300.
        String js = sales("Typ", "VBAR", "Title", "Sales", "TitleSize", "12", "Colors", "#F80|0;0;255",
                "Axe", "C", "Series", "V1|V2");
        assertTrue(js.contains("packages: ['corechart']"), js);
        assertTrue(js.contains("data.addColumn( { label: 'TC', type: 'string' } );\n"
                + "  data.addColumn( { label: 'TV1', type: 'number' } );\n"
                + "  data.addColumn( { label: 'TV2', type: 'number' } );\n"
                + "  data.addRows([['A', 1, 2.5], ['B', 30, 4]]);"), js);
        assertTrue(js.contains("new google.visualization.ColumnChart(document.getElementById('G_1'))"), js);
        assertTrue(js.contains("chart.draw(data, {title: 'Sales', titleTextStyle: {fontSize: 12}, height: parseInt('300'), "
                + "colors: ['#ff8800', '#0000ff']});"), js);

        // DES sorts column 1 in descending order, ForceHeight replaces the default 300, and a
        // missing Title gives ''.
        js = sales("Typ", "LINE", "Sort", "DES", "ForceHeight", "450", "Series", "V2");
        assertTrue(js.contains("data.addRows([['A', 2.5], ['B', 4]]);\n  data.sort([{column: 1,desc: true}]);"), js);
        assertTrue(js.contains("new google.visualization.LineChart("), js);
        assertTrue(js.contains("{title: '', height: parseInt('450')});"), js);

        // A table without rows gives null, as does a null graph.
        assertNull(graph(table(SALES), "Typ", "LINE"));
        assertNull(TelbetixToJavascriptUtils.graphToJavascript(null));
    }

    @Test
    void ganttToJavascript() throws Exception {
        Gantt g = new Gantt();
        g.setKey("P:1");
        g.setSetup(setup(SetupKey.GAN, "DatCol", "D", "TitCol", "T", "HourIni", "H", "DatEnd", "E",
                "HourEnd", "F", "ProgressCol", "P"));
        // Each row has a date, a title, a start time, an end date, an end time and a progress, in
        // that order.
        g.setData(table("D:D8,T:CNCOL,H:TM,E:D8,F:TM,P:NR", "20240915|Design|083000|20240920|1700|40",
                "20241230|Build|1200||090000|100"));
        String js = TelbetixToJavascriptUtils.ganttToJavascript(g);
        assertTrue(js.contains("packages: ['gantt']"), js);
        // Months are zero-based, so month 09 becomes 8. 083000 gives 8, 30, 0, and the four-digit
        // 1700 gives 17, 0. Ids are row numbers from 1.
        assertTrue(js.contains("data.addRows([[\"1\", \"Design\", new Date(2024, 8, 15, 8, 30, 0), "
                + "new Date(2024, 8, 20, 17, 0, 0), null, 40, null],[\"2\", \"Build\", new Date(2024, 11, 30, 12, 0, 0), "
                + "new Date(2024, 11, 31, 9, 0, 0), null, 100, null]]);"), js); // no end date: the day after
        assertTrue(js.contains("new google.visualization.Gantt(document.getElementById('P_1'))"), js);
        // The Gantt height is written as 250px.
        assertTrue(js.contains("chart.draw(data, {height: parseInt('250px')});"), js);

        g.setData(table("D:D8,T:CNCOL"));
        assertNull(TelbetixToJavascriptUtils.ganttToJavascript(g));
    }

    @Test
    void tickIntervalSpansTheAxisValues() throws Exception {
        // Trace: the axis values 20, 0 and 30 give min 0 and max 30. The span of 30 divided by the
        // tick interval of 10 gives 3.0 gridlines.
        String js = graph(table("N:NR,V:NR", "20|1", "0|2", "30|3"), "Axe", "N", "Series", "V", "TickInterval", "10");
        assertTrue(js.contains("hAxis: {viewWindow: { max:30, min: 0}, gridlines: { count:3.0}}"), js);
        // Without TickInterval no hAxis is written.
        assertFalse(graph(table("N:NR,V:NR", "20|1"), "Axe", "N", "Series", "V").contains("hAxis"));
    }

    @Test
    void labelAngleIsMirroredAndCapped() throws Exception {
        // Trace: 30 is kept, -45 is mirrored to 45, and 120, out of range, is written as 0.
        assertTrue(sales("LabelAngle", "30").contains("hAxis: {slantedText: true, slantedTextAngle: 30}"));
        assertTrue(sales("LabelAngle", "-45").contains("hAxis: {slantedText: true, slantedTextAngle: 45}"));
        assertTrue(sales("LabelAngle", "120").contains("hAxis: {slantedText: true, slantedTextAngle: 0}"));
    }

    @Test
    void candlestickRowsAreLowOpenCloseHigh() throws Exception {
        String js = graph(table("D:CNCOL,O:NR,H:NR,L:NR,C:NR", "Mon|10|20|5|15"), "Typ", "CANDLESTICK",
                "Axe", "D", "Series", "O|H|L|C");
        // Trace: O, H, L, C are 10, 20, 5, 15, written in low, open, close, high order as 5, 10,
        // 15, 20.
        assertTrue(js.contains("data.addRows([['Mon', 5, 10, 15, 20]]);"), js);
        assertTrue(js.contains("new google.visualization.CandlestickChart("), js);
    }

    @Test
    void yAxesTargetTheSeries() throws Exception {
        // Two types give a ComboChart, with VBAR as bars and LINE as a line. Y0 and Y2 send series
        // 0 to axis 0 (text out) and series 1 to axis 2 (text in), and AxisYMin lands in vAxes.
        String js = sales("Typ", "VBAR|LINE", "Series", "V1|V2", "YAxes", "Y0|Y2", "AxisYMin", "5");
        assertTrue(js.contains("new google.visualization.ComboChart("), js);
        assertTrue(js.contains(", vAxes: {0:{textPosition: 'out'},2:{textPosition: 'in'}, minValue: 5}, series: "
                + "{0: {targetAxisIndex: 0, type: 'bars'}, 1: {targetAxisIndex: 2, type: 'line'}}});"), js);
        js = sales("Series", "V1|V2", "AxisYMin", "5");
        // With one axis, minValue goes into vAxis instead.
        assertTrue(js.contains(", vAxis: {minValue: 5}});"), js);
    }
}
