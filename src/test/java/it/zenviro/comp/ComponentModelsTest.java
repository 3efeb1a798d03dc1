/*
 * Checks the getters of many UI component models against a setup and a data table fixed in each
 * test. comp fills a fresh Setup with attribute pairs under the component's own setup key, and
 * table builds a TelbetixTableImpl from a compact column and row syntax. Assertions then read
 * derived values such as graph axes, Gantt zoom limits, geo centres, payment URLs and CSS classes.
 * Some tests also wire a Webup or parent components by hand, to test variable lookup and the walk
 * over ancestors.
 */
package it.zenviro.comp;

import static org.junit.jupiter.api.Assertions.*;

import it.zenviro.comp.edt.EDT;
import it.zenviro.comp.emu.Emu;
import it.zenviro.comp.gantt.Gantt;
import it.zenviro.comp.gauge.Gauge;
import it.zenviro.comp.geo.Geo;
import it.zenviro.comp.geo.TelbetixGeoMarker;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.Graph.GraphType;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.htm.Htm;
import it.zenviro.comp.img.Image;
import it.zenviro.comp.iml.ImageList;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.label.Label;
import it.zenviro.comp.matrix.Badge;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.comp.pay.Pay;
import it.zenviro.comp.scheda.Section;
import it.zenviro.comp.updatematrix.UpdateMatrix;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.box.BoxObject;
import it.zenviro.transformer.edt.EDTData;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupele.TelbetixElement;
import it.zenviro.transformer.smeupele.TelbetixElementData;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ComponentModelsTest {

	/**
	 * Treats attrs as name/value pairs: each even index is a name and the next index its value, so
	 * an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static <C extends BasicTelbetixUIComponent> C comp(C c, String... attrs) {
		Setup s = new Setup();
		for (int i = 0; i < attrs.length; i += 2) {
			s.getAttributes(c.getComponentType().getSetupKey()).put(attrs[i], attrs[i + 1]);
		}
		c.setSetup(s);
		return c;
	}

	/**
	 * cols is a comma list of code:ogg specs, and each row is a pipe list of values in column
	 * order.
	 */
	private static TelbetixTableImpl table(String cols, String... rows) {
		TelbetixTableImpl t = new TelbetixTableImpl();
		for (String c : cols.split(",")) {
			Column col = new Column(c.split(":")[0]);
			// If a spec has no colon, indexOf gives -1 and substring(0) makes the whole spec the
			// ogg; a spec such as NAME: gives an empty ogg.
			col.setOgg(c.substring(c.indexOf(':') + 1));
			t.getColumnsMap().put(col.getCode(), col);
		}
		for (String r : rows) {
			Map<String, TelbetixObject> row = new LinkedHashMap<>();
			// split drops trailing empty strings, so a row with fewer values than columns fails
			// with ArrayIndexOutOfBoundsException at v[i++].
			String[] v = r.split("\\|");
			int i = 0;
			for (Column c : t.getColumns()) {
				// Each cell object starts with its column's canonical form, so the cell's type
				// comes from the column and only the value comes from the row.
				row.put(c.getCode(), new TelbetixObject(c.getCanonicalForm() + ";" + v[i++]));
			}
			t.addRow(row);
		}
		return t;
	}

	private static List<String> codes(List<Column> cols) {
		return cols.stream().map(Column::getCode).toList();
	}

	@Test
	void graphAxesSeriesTypesAndExtensions() {
		// Series names C and V2, with spaces around the pipe, yet getSeriesColumns returns only V2
		// while C is the axis; Ext splits HbrColor(red) into prefix Hbr, attribute Color and value
		// red.
		Graph g = comp(new Graph(), "Axe", "C", "Series", "C | V2", "Typ", "LINE|PIE", "Ext", "HbrColor(red)");
		g.setRawData(table("D:D8*YYMD,C:CNCOL,V1:NR,V2:NR", "20240101|X|1|2"));
		assertEquals(List.of("C"), codes(g.getAxes()));
		assertEquals(List.of("V2"), codes(g.getSeriesColumns()));
		assertEquals(List.of(GraphType.LINE, GraphType.PIE), g.getGraphTypes());
		assertEquals("red", g.getExtAttributeByName("Hbr", "Color"));
		assertNull(g.getExtAttributeByName("Hbr", "Size"));

		// With no Axe or Series set, the date column D becomes the axis and V1 the series column.
		Graph d = comp(new Graph(), "Typ", "CAL");
		d.setRawData(g.getRawData());
		assertEquals(List.of("D"), codes(d.getAxes()));
		assertEquals(List.of("V1"), codes(d.getSeriesColumns()));
		assertTrue(d.hasTimeOrDateAxis());
		Graph numeric = comp(new Graph());
		numeric.setRawData(table("V1:NR,V2:NR", "1|2"));
		assertFalse(numeric.hasTimeOrDateAxis());
		assertFalse(d.isExportable());
		// Without Typ the type list is UNK alone.
		assertEquals(List.of(GraphType.UNK), comp(new Graph()).getGraphTypes());
		// DateAxis and TimeAxis give the axis names D and T, in that order, and Axe C is not among
		// them.
		assertEquals(List.of("D", "T"), comp(new Graph(), "Axe", "C", "DateAxis", "D", "TimeAxis", "T").getAxesName());
		// Typ values are matched case-sensitively, so lowercase line throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, comp(new Graph(), "Typ", "line")::getGraphTypes);
	}

	@Test
	void ganttHeightLimitsAndZoomUnits() {
		Gantt g = comp(new Gantt(), "ForceHeight", "300", "Limit1", "20240131", "ZoomMin", "Day", "StartZoom", "sec");
		assertEquals("300px", g.getHeight());
		assertEquals(new TelbetixObject("D8;*YYMD;20240131").asDate(), g.getMin());
		assertNull(g.getMax());
		// ZoomMin Day yields 864,000,000 ms, ten days of 86,400,000 ms. The unset ZoomMax defaults
		// to 315,360,000,000,000 ms, 10,000 years of 365 days. StartZoom sec yields 1000.
		assertEquals(864_000_000L, g.getZoomMin());
		assertEquals(315_360_000_000_000L, g.getZoomMax());
		assertEquals(1000, g.getstartZoomValue());
		// A bare number gains the px suffix, a value that already ends in px is kept, and no
		// ForceHeight gives 250px.
		assertEquals("250px", comp(new Gantt()).getHeight());
		assertEquals("40px", comp(new Gantt(), "ForceHeight", "40px").getHeight());
		// An unparsable ZoomMax gives 1.
		assertEquals(1L, comp(new Gantt(), "ZoomMax", "abc").getZoomMax());
	}

	@Test
	void gaugeStyleAndElementValuesOverAttributes() {
		Gauge g = comp(new Gauge(), "Width", "50%", "Height", "200", "Min", "1", "Max", "9", "Soglia1", "3", "Inv", "Yes");
		// Width 50% is kept as it is, while Height 200 gains px.
		assertEquals("width:50%;height:200px;", g.getGaugeStyle());
		TelbetixElement e = new TelbetixElement();
		// Element values win over setup attributes even when empty: min "" is returned instead of
		// 1. The empty max, however, falls back to the attribute 9, and threshold 4 replaces
		// Soglia1 3.
		e.setMin("");
		e.setMax("");
		e.setThreshold1("4");
		e.setValue("7");
		g.setTelbetixElementData(new TelbetixElementData(e));
		assertEquals("", g.getMin());
		assertEquals("9", g.getMax());
		assertEquals("4", g.getThreshold1());
		assertNull(g.getThreshold2());
		assertEquals("Yes", g.getInv());
		assertEquals("7", g.getValue());
	}

	@Test
	void geoCentreFromMarkersOrAttributesAndMapType() {
		Geo g = comp(new Geo());
		g.setMarkers(new LinkedList<>());
		// An empty marker list centres at 0.0.
		assertEquals("0.0", g.getLatitude());
		for (double d : new double[] { 10, 14, 20 }) {
			TelbetixGeoMarker m = new TelbetixGeoMarker();
			m.setLatitude(d);
			m.setLongitude(-d);
			g.getMarkers().add(m);
		}
		// The centre is the midpoint of the extreme coordinates, (10 + 20) / 2 = 15.0, not the
		// mean 14.67 of all three; longitudes mirror it at -15.0. With markers and no MapType, the
		// map type is hybrid and the model mmMarkers.
		assertEquals("15.0", g.getLatitude());
		assertEquals("-15.0", g.getLongitude());
		assertEquals("hybrid", g.getMapType());
		assertEquals(Geo.MapModelEnum.mmMarkers, g.getType());
		// A Latitude attribute with a decimal comma, 45,5, comes back as 45.5, and Type POLYGON
		// maps to mmPolygon.
		Geo a = comp(new Geo(), "Latitude", "45,5", "MapType", "roadmap", "Type", "POLYGON");
		assertEquals("45.5", a.getLatitude());
		assertEquals("roadmap", a.getMapType());
		assertEquals(Geo.MapModelEnum.mmPolygon, a.getType());
	}

	@Test
	void htmImageAndLabel() {
		Htm h = comp(new Htm(), "ButtonIcon", "X;Y;Z");
		assertFalse(h.isModified());
		// setData trims surrounding spaces and sets the modified flag.
		h.setData(" <b>a</b> ");
		assertEquals("<b>a</b>", h.getData());
		assertTrue(h.isModified());
		// Without OnlyButton yes the ButtonIcon attribute is ignored and a fixed icon is returned.
		assertEquals("VO;COD_VER;000119", h.getButtonIcon());
		assertEquals("X;Y;Z", comp(new Htm(), "OnlyButton", "yes", "ButtonIcon", "X;Y;Z").getButtonIcon());

		Image i = new Image();
		TelbetixObject o = new TelbetixObject("J4;IMG;a");
		o.setExec("F(X;Y;Z)");
		i.setTelbetixObject(o);
		// The action is the exec of the image's object.
		assertEquals("F(X;Y;Z)", i.getAction());

		Label l = comp(new Label(), "Color", "[c]");
		Webup w = new Webup();
		w.getVariables().put("C", "red");
		l.setWebup(w);
		// The colour [c] resolves to red although the variable was stored as C.
		assertEquals(Map.of("Color", "red"), l.getLabelStyle());
	}

	@Test
	void imageListPagingAndTextModes() {
		ImageList l = comp(new ImageList(), "PageSize", "2", "ImageText", "both");
		for (int i = 0; i < 3; i++) {
			l.addTelbetixObject(new TelbetixObject("J4;IMG;" + i));
		}
		// PageSize 2 caps the row count at 2 of the 3 objects; without a page size all 3 count,
		// and the text mode defaults to text.
		assertEquals(2, l.getRowNumber());
		assertTrue(l.isBoth());
		assertFalse(l.isText());
		ImageList all = comp(new ImageList());
		all.setNodes(l.getNodes());
		assertEquals(3, all.getRowNumber());
		assertNull(all.getPageSize());
		assertTrue(all.isText());
		assertTrue(comp(new ImageList(), "ImageText", "Code").isCode());
	}

	@Test
	void edtMessagesAndTextFromItsDataAndObject() {
		EDT e = new EDT();
		EDTData d = new EDTData();
		TelbeTixMessage m = new TelbeTixMessage();
		d.getMessages().add(m);
		e.setData(d);
		TelbetixObject o = new TelbetixObject("J1;KEY;A");
		o.setTesto("t");
		e.setTelbetixObject(o);
		assertEquals(List.of(m), e.getMessages());
		assertEquals("t", e.getText());
	}

	@Test
	void payAndEmuUrlCustomValueAndMac() throws Exception {
		String[] attrs = { "host", "pay.example", "file", "/cgi" };
		// The NAME and VALUE columns have empty oggs, and each row becomes one query parameter.
		TelbetixTableImpl t = table("NAME:,VALUE:", "item|a b", "custom|c1");
		Pay p = comp(new Pay(), attrs);
		Emu e = comp(new Emu(), attrs);
		p.setData(t);
		e.setData(t);
		for (String url : List.of(p.getURL(), e.getURL())) {
			// Both components give the same URL: https, host and file, then the rows as name=value
			// pairs in order with the space in "a b" form-encoded as +, then charset=UTF-8.
			assertEquals("https://pay.example/cgi?item=a+b&custom=c1&charset=UTF-8", url);
		}
		assertEquals("c1", p.getCustom().get());
		assertEquals("c1", e.getCustom().get());
		// mac depends on the component's setup, since an unconfigured Pay gives another result;
		// Pay returns 64 hex digits and Emu 40.
		assertNotEquals(p.mac("x"), new Pay().mac("x"));
		assertTrue(p.mac("x").matches("[0-9a-f]{64}"));
		assertTrue(e.mac("x").matches("[0-9a-f]{40}"));
		// the string form leaves out the mac key
		assertFalse(p.toString().contains("seed") || e.toString().contains("seed"), p + " " + e);
		// A table without NAME/VALUE columns leaves the URL with no query string, not even
		// charset.
		p.setData(table("A:", "a"));
		assertEquals("https://pay.example/cgi", p.getURL());
		// A buttonImage value that is not a URL makes getButtonImageURL throw
		// MalformedURLException.
		assertThrows(MalformedURLException.class, comp(new Pay(), "buttonImage", "nope")::getButtonImageURL);
	}

	@Test
	void outputPanelLayoutFirstRowAndStylesAncestors() {
		Webup w = new Webup();
		OutputPanel outer = comp(new OutputPanel());
		outer.setWebup(w);
		InputPanel mid = new InputPanel();
		mid.setParentComponent(new Section(outer));
		OutputPanel out = comp(new OutputPanel());
		out.setWebup(w);
		out.setParentComponent(new Section(mid));
		// The walk goes from out through Section(mid) and Section(outer) to the webup. It keeps
		// outer and the webup, nearest first, but not the InputPanel mid.
		assertEquals(List.of(outer, w), out.getStylesContainerAncestors());
		// a component straight under the webup has the webup alone
		for (BasicTelbetixUIComponent top : List.of(comp(new OutputPanel()), new Matrix(), new UpdateMatrix())) {
			top.setWebup(w);
			assertEquals(List.of(w), ((StylesContainer) top).getStylesContainerAncestors());
		}

		// Without layouts the class is lastContainer.
		assertEquals("lastContainer", out.getHtmlClass());
		NodeLayout<LinkedList<BoxObject>> first = new NodeLayout<>();
		first.getChildren().add(new NodeLayout<>());
		first.setHorizontal(true);
		// With layouts the class follows the first one: horizontal gives flex-rows and vertical
		// gives flex-cols.
		out.setLayouts(List.of(first, new NodeLayout<>()));
		assertEquals("wrapper flex-rows", out.getHtmlClass());
		first.setHorizontal(false);
		assertEquals("wrapper flex-cols", out.getHtmlClass());

		// getFirstRow is null before data is set, and afterwards it returns the table's first row.
		assertNull(out.getFirstRow());
		out.setData(table("A:", "x", "y"));
		assertEquals("x", out.getFirstRow().get("A").getCodice());
	}

	@Test
	void badgeCssClass() {
		Badge b = new Badge();
		// Empty without pos, and pos alone leaves a leading space. Col "R x" becomes cell-G-R_x,
		// with the space turned into an underscore, placed before the counter class.
		assertEquals("", b.getCssClass());
		b.setPos("2");
		assertEquals(" nav-counter-2", b.getCssClass());
		b.setCol("R x");
		assertEquals("cell-G-R_x nav-counter-2", b.getCssClass());
	}
}
