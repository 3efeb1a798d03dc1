/*
 * Loads four component kinds through their DAOs in one session and checks each against the tables
 * BackendStandIn serves. The matrix is checked for its rows, footer total, first message and a
 * variable, and the output panel for its first row. The chart and the gantt are checked through
 * the JavaScript built from them, and a final matrix uses a FUN that names an unknown table. The
 * helper builds each component from its FUN and loads it into a new Webup.
 */
package com.telbetix.comp.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.gantt.dao.GanttDAO;
import com.telbetix.comp.graph.dao.GraphDAO;
import com.telbetix.comp.matrix.dao.MatrixDAO;
import com.telbetix.comp.out.dao.OutputPanelDAO;
import com.telbetix.data.CdiHost;
import com.telbetix.data.StandInHost;
import com.telbetix.util.TelbetixToJavascriptUtils;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gantt.Gantt;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.out.OutputPanel;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(StandInHost.class)
class AbstractComponentDAOTest {

    @Test
    void loadsMatrixOutputPanelChartAndGanttFromTheTableOfTheirFun(CdiHost host) throws Exception {
        // The five loads run inside one "tables" session in list order, so indexes 0 to 4 of
        // loaded match the calls below.
        List<TelbetixUIComponent> loaded = host.inSession("tables", () -> List.of(
                load(host.select(MatrixDAO.class), "F(EXB;PLAN;LIST)"),
                load(host.select(OutputPanelDAO.class), "F(OUT;PLAN;LIST) 1(CN;COL;X02)"),
                load(host.select(GraphDAO.class), "F(EXA;PLAN;LIST)"),
                load(host.select(GanttDAO.class), "F(GAN;PLAN;LIST)"),
                load(host.select(MatrixDAO.class), "F(EXB;NOPE;LIST)")));
        Matrix m = (Matrix) loaded.get(0);
        assertEquals(3, m.getData().getRowCount());
        assertEquals("136", m.footerColumnValue("HOURS").getCodice());
        assertEquals(List.of("Plan loaded", "P1"), List.of(m.getMessages().get(0).getMessage(), m.getVariables().get("PROJECT")));

        OutputPanel o = (OutputPanel) loaded.get(1);
        assertEquals(List.of(1, "Build"), List.of(o.getData().getRowCount(), o.getFirstRow().get("TITLE").getCodice()));

        String chart = TelbetixToJavascriptUtils.graphToJavascript((Graph) loaded.get(2));
        assertTrue(chart.contains("data.addRows([['T1', 32], ['T2', 80], ['T3', 24]]);"), chart);

        String gantt = TelbetixToJavascriptUtils.ganttToJavascript((Gantt) loaded.get(3));
        assertTrue(gantt.contains("[\"2\", \"Build\", new Date(2024, 8, 23, 0, 0, 0), new Date(2024, 9, 4, 0, 0, 0), null, 10, null]"), gantt);

        // An unknown table still yields a Matrix with a level-50 message and zero rows, and load
        // throws nothing.
        Matrix unknown = (Matrix) loaded.get(4);
        assertEquals(List.of(50, 0), List.of(unknown.getMessages().get(0).getLivello(), unknown.getData().getRowCount()));
    }

    /**
     * The component type C of the DAO carries through buildComponent and load, so each call
     * returns its own kind without a cast.
     */
    private static <C extends TelbetixUIComponent> C load(ComponentDAO<C> dao, String fun) {
        return dao.load(dao.buildComponent(fun), new Webup());
    }
}
