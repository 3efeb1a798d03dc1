/*
 * Checks how LayoutProvider builds NodeLayout trees for a matrix, an output panel and a box from
 * an inline layout, a named one or a default. setUp gives each component a fresh Webup and a Setup
 * holding attribute pairs under the component's own setup key. The data comes from the CUSTOMERS
 * list through FunUtilityDAO. tree prints a layout as Pos:Dim, then its boxes as column@cmp, then
 * its children after - or |, so each case is a single string comparison.
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.data.CdiHost;
import com.telbetix.data.StandInHost;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.transformer.box.BoxObject;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(StandInHost.class)
class LayoutProviderTest {

    /**
     * Expected print of the named CUSTOMER layout, shared by the output panel and box cases.
     */
    private static final String CUSTOMER = "null:null -[A:30% COD@LAB, B:70% |[B1:50% NAME@null, B2:50% CITY@null]]";

    private static LayoutProvider lp;
    private static FunUtilityDAO dao;

    /** A box whose layouts the test can read. */
    private static class SeenBox extends Box {
        List<NodeLayout<LinkedList<BoxObject>>> layouts;

        @Override
        public void setLayouts(List<NodeLayout<LinkedList<BoxObject>>> layouts) {
            this.layouts = layouts;
        }
    }

    @BeforeAll
    static void start(CdiHost host) {
        // Looked up once for all tests; the extension supplies the CdiHost to this static method
        // too.
        lp = host.select(LayoutProvider.class);
        dao = host.select(FunUtilityDAO.class);
    }

    private static <C extends BasicTelbetixUIComponent> C setUp(C c, String... attrs) {
        c.setWebup(new Webup());
        Setup s = new Setup();
        // Attributes are read as name and value pairs, so an odd count throws on the missing
        // value.
        for (int i = 0; i < attrs.length; i += 2) {
            s.getAttributes(c.getComponentType().getSetupKey()).put(attrs[i], attrs[i + 1]);
        }
        c.setSetup(s);
        return c;
    }

    private static TelbetixTable customers() {
        return dao.getTelbetixTable("F(EXB;CUSTOMERS;LIST)");
    }

    private static Matrix matrix(String... attrs) {
        Matrix m = setUp(new Matrix(), attrs);
        m.setData(customers());
        return m;
    }

    /** Pos:Dim, the boxes as column@cmp, then the children after - (horizontal) or | (vertical). */
    private static String tree(NodeLayout<LinkedList<BoxObject>> n, TelbetixTable data) {
        StringBuilder s = new StringBuilder(n.getAttributes().get("Pos") + ":" + n.getAttributes().get("Dim"));
        if (n.getContent() != null) {
            n.getContent().forEach(b -> {
                // Every box must point at the component's own table instance.
                assertSame(data, b.getData());
                s.append(" ").append(b.getColumnName()).append("@").append(b.getCmp());
            });
        }
        if (n.getHasChildren()) {
            // Children are printed recursively inside brackets, with the direction mark of their
            // parent.
            s.append(n.isHorizontal() ? " -" : " |").append(n.getChildren().stream().map(c -> tree(c, data)).toList());
        }
        return s.toString();
    }

    private static String tree(String inline) {
        Matrix m = matrix("LayoutInline", inline);
        List<NodeLayout<LinkedList<BoxObject>>> l = lp.getLayout("PS01", m);
        // An inline layout yields exactly one root.
        assertEquals(1, l.size());
        return tree(l.get(0), m.getData());
    }

    @Test
    void matrixLayoutIsInlineNamedOrPS01() {
        Matrix m = matrix("LayoutInline", "A(DIM(30%) STY(s) STYLE(c)) A1(FLD(COD) CMP(LAB)) B(DIM(70%))");
        NodeLayout<LinkedList<BoxObject>> root = lp.getLayout("PS02", m).get(0);
        // Trace: A takes 30%, and A1 nests under A by its path and, with no DIM, is Auto. B takes
        // 70%. The root lays its children out horizontally, and A lays out A1 vertically.
        assertEquals("null:null -[A:30% |[A1:Auto COD@LAB], B:70%]", tree(root, m.getData()));
        // An inline layout is tagged USERDEFINED and wins over the PS02 name passed in.
        assertEquals("USERDEFINED", root.getAttributes().get("Scheda"));
        // A is named SA, STY and STYLE become Sty and Style, and Left comes out as 30%, the same
        // as its DIM.
        assertEquals(Map.of("Nam", "SA", "Pos", "A", "Dim", "30%", "Sty", "s", "Style", "c", "Left", "30%"),
                root.getChildren().get(0).getAttributes());

        m = matrix();
        m.setLayouts(lp.getLayout("PS02|X", m));
        // A name with |X after it gives a layout with an image. An unknown name such as NONE falls
        // back to PS01, without an image.
        assertTrue(m.hasLayoutImage());
        m.setLayouts(lp.getLayout("NONE", m));
        assertEquals("PS01", m.getDefaultLayout().getAttributes().get("Scheda"));
        assertFalse(m.hasLayoutImage());
    }

    @Test
    void outputPanelLayoutIsInlineNamedOrOneLabelAndValuePerColumn() {
        OutputPanel op = setUp(new OutputPanel(), "LayoutInline", "A(FLD(NAME))");
        op.setData(customers());
        lp.loadLayout(op);
        assertEquals("null:null -[A:Auto NAME@null]", tree(op.getLayouts().get(0), op.getData()));

        op = setUp(new OutputPanel(), "Layout", "CUSTOMER");
        op.setData(customers());
        lp.loadLayout(op);
        assertEquals(CUSTOMER, tree(op.getLayouts().get(0), op.getData()));
        // The debug text of a named layout names its Scheda.
        assertTrue(op.getLayoutDebug().contains("Scheda=\"CUSTOMER\""));

        op = setUp(new OutputPanel());
        op.setData(customers());
        op.getData().getColumnByName("CITY").setIO("H");
        lp.loadLayout(op);
        // CITY is hidden through IO H and left out. Each remaining column gets two single-box
        // roots, its label (isColumnText true) and then its value.
        assertEquals(List.of("COD:true", "COD:false", "NAME:true", "NAME:false", "AMOUNT:true", "AMOUNT:false"),
                op.getLayouts().stream().map(n -> n.getContent().get(0))
                        .map(b -> b.getColumnName() + ":" + b.isColumnText()).toList());
    }

    @Test
    void boxLayoutIsInlineOrNamed() {
        SeenBox box = setUp(new SeenBox(), "LayoutInline", "A(FLD(CITY) CMP(LAB))");
        box.setData(customers());
        lp.loadLayout(box, box.getSetup());
        assertEquals("null:null -[A:Auto CITY@LAB]", tree(box.layouts.get(0), box.getData()));

        box = setUp(new SeenBox(), "Layout", "CUSTOMER");
        box.setData(customers());
        lp.loadLayout(box, box.getSetup());
        assertEquals(CUSTOMER, tree(box.layouts.get(0), box.getData()));
    }

    @Test
    void sectionsNestByPathAndFlowByLeftOrTop() {
        // Trace: B1 and B2 nest under B vertically. C1X has no C or C1 before it, so both are
        // created with Auto and hold it. Directions alternate with depth: horizontal, vertical,
        // horizontal.
        assertEquals("null:null -[A:40%, B:60% |[B1:20%, B2:80%], C:Auto |[C1:Auto -[C1X:Auto COD@null]]]",
                tree("A(DIM(40%)) B(DIM(60%)) B1(DIM(20%)) B2(DIM(80%)) C1X(FLD(COD))"));
        // A path that is a prefix of the previous one starts a new section.
        assertEquals("null:null -[A:Auto |[A1:Auto COD@null], A:30%]", tree("A1(FLD(COD)) A(DIM(30%))"));
    }
}
