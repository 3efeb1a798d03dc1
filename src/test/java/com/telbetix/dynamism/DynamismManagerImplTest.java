/*
 * Exercises how a fired Dynamism changes the webup and its components: assigning variables into
 * named targets or into the source, reloading targets, running an Exec FUN, the *REFRESH, *CLOSE
 * and *EXIT FUNs, NOTIFY feedback and unknown targets. Each test calls run, which opens a session
 * for its own user, loads a webup whose input panel reads record X01, clears FIRED and passes the
 * webup and that panel to the test body. fire parses a Target element into a Dynamism, attaches it
 * to the source panel and fires it through the host. The Page observer records every event into
 * FIRED, so assertions can read debug messages and GUI events afterwards.
 */
package com.telbetix.dynamism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.telbetix.comp.inputpanel.dao.InputPanelDAO;
import com.telbetix.comp.matrix.dao.MatrixDAO;
import com.telbetix.data.CdiHost;
import com.telbetix.data.StandInHost;
import com.telbetix.event.DebugMessage;
import com.telbetix.gui.BackEvent;
import com.telbetix.gui.DialogBackEvent;
import com.telbetix.gui.DialogClosedEvent;
import com.telbetix.gui.ExitEvent;
import com.telbetix.webui.WebupDAO;

import it.zenviro.comp.gui.Dialog;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.dyn.Dynamism;
import it.zenviro.dyn.XMLToDynamism;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.enterprise.context.Dependent;
import javax.enterprise.event.Observes;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(StandInHost.class)
class DynamismManagerImplTest {

    /**
     * Left open after "1(CN;COL;" so callers append a code or [COD] and the closing bracket, as
     * FUN + "X01)".
     */
    private static final String FUN = "F(INP;CUSTOMERS;EDIT) 1(CN;COL;";

    /**
     * Static and thread-safe because the static observer in Page writes to it. run clears it after
     * the webup load, so events from that load are not counted.
     */
    private static final List<Object> FIRED = new CopyOnWriteArrayList<>();

    /** Observes every event, as the page would. */
    @Dependent
    static class Page {
        /**
         * Observing Object receives every event the host fires, including the DebugMessage and GUI
         * events the tests check.
         */
        static void on(@Observes Object event) {
            FIRED.add(event);
        }
    }

    @Test
    void targetsTakeVariablesAndReload(CdiHost host) {
        run(host, "targets", (wu, a) -> {
            InputPanel b = target(host, wu, "INP1");
            MatrixDAO dao = host.select(MatrixDAO.class);
            Matrix m = dao.buildComponent("F(EXB;PLAN;LIST) 1(CN;COL;[COD])");
            m.setKey("MAT1");
            m.put("COD", "X01");
            dao.load(m, wu);
            a.put("CUST", "X02");
            a.put("TGT", "INP1");
            // Trace: [TGT] resolves in the source to INP1, so INP1 and MAT1 are both targets. COD
            // takes the source's CUST, X02, and INP1 is reloaded on that record, giving its code
            // and name.
            fire(host, a, "Targets='[TGT];MAT1' Variables='COD([CUST]) *SOURCE.ID(x)'");
            assertEquals(List.of("X02", "Bianchi Srl"), List.of(value(b, "COD"), value(b, "NAME")));
            // the matrix is reloaded with its FUN on the assigned variables
            assertEquals(List.of("T2"), m.getData().getRows().stream().map(r -> r.get("TASK").getCodice()).toList());
            // The target also holds the source's CUST, and its *SOURCE.ID is the source's key
            // rather than the literal x.
            assertEquals(List.of("X02", a.getKey()), List.of(b.getVariables().get("CUST"), b.getVariables().get("*SOURCE.ID")));
        });
    }

    @Test
    void withoutTargetAssignsInSource(CdiHost host) {
        run(host, "source", (wu, a) -> {
            // Without Targets the assignments land in the source itself, and [*SOURCE.ID] resolves
            // to the source's key.
            fire(host, a, "Variables='COD(X02) FROM([*SOURCE.ID])'");
            assertEquals(List.of("X02", a.getKey()), List.of(a.getVariables().get("COD"), a.getVariables().get("FROM")));
            // The variable changes but the form still shows X01, so assigning in the source does
            // not reload it.
            assertEquals("X01", value(a, "COD"));
        });
    }

    @Test
    void disabledDoesNothing(CdiHost host) {
        run(host, "disabled", (wu, a) -> {
            InputPanel b = target(host, wu, "INP1");
            a.put("ON", "No");
            // Enabled resolves through [ON] to No. Neither the variables nor the *EXIT exec run,
            // and only a debug message is fired.
            fire(host, a, "Targets='INP1' Enabled='[ON]' Variables='COD(X02)' Exec='F(*EXIT)'");
            assertEquals("X01", value(b, "COD"));
            assertNull(b.getVariables().get("*SOURCE.ID"));
            assertEquals(List.of("Dynamism is not enbled"), debug());
            assertEquals(List.of(), fired(ExitEvent.class));
        });
    }

    @Test
    void execRefreshesWebupWithNotifyResolved(CdiHost host) {
        run(host, "exec", (wu, a) -> {
            // The oid is what *SUB in NOTIFY resolves to, so the expected FUN ends in
            // NOTIFY(A1;INP9).
            a.setOid("A1");
            a.put("COD", "X03");
            fire(host, a, "Exec='F(INP;CUSTOMERS;EDIT) 1(CN;COL;[COD]) NOTIFY(*SUB;INP9)'");
            // The Exec replaces the webup's component with a new panel built from the resolved
            // FUN.
            InputPanel c = (InputPanel) wu.getComponent();
            assertNotSame(a, c);
            assertEquals("X03", value(c, "COD"));
            assertEquals(FUN + "X03) NOTIFY(A1;INP9)", c.getFun());
            // a FUN naming a matrix makes the matrix the webup's component
            fire(host, a, "Exec='F(EXB;PLAN;LIST)'");
            // Unlike the first test, no COD narrows this PLAN list, so all three rows load.
            assertEquals(3, ((Matrix) wu.getComponent()).getData().getRowCount());
        });
    }

    @Test
    void virtualFunsFireEventsOrRefresh(CdiHost host) {
        run(host, "virtual", (wu, a) -> {
            // Kept to show that *REFRESH rebuilds the form instead of reusing it.
            Object form = a.getTelbetixForm();
            // The panel gets its own FUN on X02, which *REFRESH reloads, even though the webup was
            // loaded on X01.
            a.setFun(FUN + "X02)");
            fire(host, a, "Exec='F(*REFRESH)'");
            // reloaded with its own FUN, again on a second refresh
            assertNotSame(form, a.getTelbetixForm());
            assertEquals("X02", value(a, "COD"));
            fire(host, a, "Exec='F(*REFRESH)'");
            assertEquals(List.of("X02", FUN + "X02)"), List.of(value(a, "COD"), wu.getFun()));
            // In order: *CLOSE without a dialog fires BackEvent, *EXIT fires ExitEvent, *CLOSE
            // with an empty dialog fires DialogClosedEvent, and *CLOSE once the dialog shows the
            // source fires DialogBackEvent.
            fire(host, a, "Exec='F(*CLOSE)'");
            fire(host, a, "Exec='F(*EXIT)'");
            wu.setDialog(new Dialog());
            fire(host, a, "Exec='F(*CLOSE)'");
            wu.getDialog().setComponent(a);
            wu.getDialog().setComponent(a);
            fire(host, a, "Exec='F(*CLOSE)'");
            assertEquals(List.of(BackEvent.class, ExitEvent.class, DialogClosedEvent.class, DialogBackEvent.class),
                    FIRED.stream().map(Object::getClass).filter(c -> c.getPackageName().equals("com.telbetix.gui")).toList());
            // None of these events replaces the webup's component.
            assertSame(a, wu.getComponent());
        });
    }

    @Test
    void feedbackWithNotifyYesClearsAndRefreshesWindow(CdiHost host) {
        run(host, "notify", (wu, a) -> {
            a.put("MARK", "1");
            a.setFun(FUN + "X02)");
            // A feedback FUN with NOTIFY(NO) leaves the source's variables untouched, so MARK
            // survives.
            fire(host, a, "Exec='F(FBK;CUSTOMERS;SAVE) NOTIFY(NO)'");
            assertEquals("1", a.getVariables().get("MARK"));
            // With NOTIFY(YES) the action clears the source's variables and reloads it. Afterwards
            // MARK is gone and REGION holds NORTH.
            fire(host, a, "Exec='F(ACT;CUSTOMERS;SAVE) NOTIFY(YES)'");
            assertSame(a, wu.getComponent());
            assertNull(a.getVariables().get("MARK"));
            assertEquals("NORTH", a.getVariables().get("REGION"));
            // reloaded with its own FUN, not the feedback's
            assertEquals("X02", value(a, "COD"));
        });
    }

    @Test
    void unknownTargetIsSkipped(CdiHost host) {
        run(host, "unknown", (wu, a) -> {
            // An unknown target blocks the assignment everywhere, the source included, and a debug
            // message names the missing id.
            fire(host, a, "Targets='NOPE' Variables='NEW(1)'");
            assertNull(a.getVariables().get("NEW"));
            assertEquals(List.of("target id:NOPE target not found"), debug());
        });
    }

    /** Loads the user's webup with the X01 input panel and runs the work on it. */
    private static void run(CdiHost host, String user, BiConsumer<Webup, InputPanel> work) {
        // Each user gets its own session, so one test's webup and variables are never visible to
        // another. The body must return a value, hence the null at its end.
        host.inSession(user, () -> {
            Webup wu = host.select(Webup.class);
            wu.setFun(FUN + "X01)");
            host.select(WebupDAO.class).load(wu, null);
            FIRED.clear();
            work.accept(wu, (InputPanel) wu.getComponent());
            return null;
        });
    }

    /** A panel with that key whose FUN reads the record named by its COD variable, X01 first. */
    private static InputPanel target(CdiHost host, Webup wu, String key) {
        InputPanelDAO dao = host.select(InputPanelDAO.class);
        InputPanel p = dao.buildComponent(FUN + "[COD])");
        p.setKey(key);
        // [COD] in the FUN is resolved from this variable when dao.load runs, so the panel first
        // shows X01 and later reloads follow COD.
        p.put("COD", "X01");
        return dao.load(p, wu);
    }

    /** Adds the dynamism of a Target element to the source and fires it, as the page does on a click. */
    private static void fire(CdiHost host, InputPanel source, String attributes) {
        try {
            // nextTag skips the document start to reach the Target start element that
            // XMLToDynamism reads.
            Dynamism d = XMLToDynamism.transform(XMLInputFactory.newInstance()
                    .createXMLEventReader(new StringReader("<Target " + attributes + "/>")).nextTag().asStartElement());
            source.addDynamism(d);
            host.fire(d);
        } catch (XMLStreamException e) {
            // Parse errors are rethrown unchecked so the test lambdas can call fire without a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static String value(InputPanel p, String name) {
        // Reads what the form shows, which can differ from the panel's variable of the same name.
        return p.getTelbetixForm().getInputFieldByName(name).getValue();
    }

    private static List<Object> fired(Class<?> type) {
        // isInstance matches subclasses of the type too.
        return FIRED.stream().filter(type::isInstance).toList();
    }

    private static List<String> debug() {
        return fired(DebugMessage.class).stream().map(m -> ((DebugMessage) m).getMessage()).toList();
    }
}
