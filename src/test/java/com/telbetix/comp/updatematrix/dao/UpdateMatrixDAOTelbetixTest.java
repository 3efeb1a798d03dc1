/*
 * Drives UpdateMatrixDAO against the ORDERS table of BackendStandIn, one "umdao" session per test.
 * A load yields one TelbetixForm per record in backend order, each with its own fields,
 * permissions and layout. callInit appends a form for a new record, submit sends one form together
 * with the matrix that holds it, and decodeFields refreshes texts across rows. Another test
 * reloads one matrix more times than the host's pool has connections.
 */
package com.telbetix.comp.updatematrix.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.data.CdiHost;
import com.telbetix.data.StandInHost;
import com.telbetix.webui.ComponentRemoved;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.updatematrix.UpdateMatrix;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.smeupobj.input.InputFieldTelbetixTable;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.List;
import java.util.function.Consumer;

import javax.enterprise.util.AnnotationLiteral;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.BackendStandIn;

@ExtendWith(StandInHost.class)
class UpdateMatrixDAOTelbetixTest {

    private static final String FUN = "F(EXU;ORDERS;LIST)";
    /**
     * The key added here selects no record, so the load returns one insert-mode row with default
     * values.
     */
    private static final String NONE = FUN + " 1(CN;COL;X09)";

    @Test
    void loadsOneRowPerRecordWithSetupLayoutsAndTexts(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            UpdateMatrix m = load(host, dao, FUN, null);
            List<TelbetixForm> rows = m.getInputRows();
            // Rows follow backend order, so row i and backend row i are the same record; later
            // tests rely on this.
            assertEquals(column(standIn, "ORD"), rows.stream().map(r -> value(r, "ORD")).toList());
            for (TelbetixForm r : rows) {
                assertEquals(List.of("O", "Yes"), List.of(f(r, "CUST").getIO(), f(r, "QTY").getObb()));
                // Each existing record is editable and deletable, and none is in insert mode.
                assertEquals(List.of(true, true, true, false), List.of(r.insertEnabled(), r.updateEnabled(), r.deleteEnabled(), r.isInInsertMode()));
                List<NodeLayout<InputFieldGroup>> leaves = r.getLayouts().get(0).getLeaves();
                assertEquals(List.of(f(r, "ORD"), f(r, "CUST"), f(r, "QTY")), leaves.stream().flatMap(l -> l.getContent().getFields().stream()).toList());
                // The layout puts ORD in the first leaf and CUST with QTY in the second, and its
                // leaves hold the form's own field objects.
                assertSame(f(r, "QTY"), leaves.get(1).getContent().getFields().get(1));
            }
            assertTrue(m.isAutoInit());
            assertEquals("Rossi SpA", f(rows.get(0), "CUST").getTelbetixObject().getTesto());
            assertEquals("Orders loaded", m.getMessages().get(0).getMessage());
            assertTrue(standIn.openedInstances().contains(m.getServiceInstanceId()));

            // With no matching record, the single row is in insert mode with CUST X01 and QTY 1 as
            // defaults.
            rows = load(host, dao, NONE, null).getInputRows();
            assertEquals(1, rows.size());
            assertTrue(rows.get(0).isInInsertMode());
            assertEquals(List.of("X01", "1"), List.of(value(rows.get(0), "CUST"), value(rows.get(0), "QTY")));
            // without an update service nothing may be inserted: the placeholder row goes
            assertEquals(List.of(), load(host, dao, NONE, "").getInputRows());
        });
    }

    @Test
    void initAddsInsertRowWithServerValues(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            UpdateMatrix m = load(host, dao, FUN, null);
            int records = standIn.rows("ORDERS").size();
            // callInit appends the new row after the loaded ones and grows the data by one row,
            // while adding nothing to the backend.
            dao.callInit(m);
            TelbetixForm row = m.getNewInputRow();
            assertSame(m.getInputRows().get(records), row);
            assertEquals(records + 1, m.getData().getRowCount());
            // The new key is R followed by digits and is not yet a value of ORD.
            assertTrue(value(row, "ORD").matches("R\\d+") && !column(standIn, "ORD").contains(value(row, "ORD")));
            assertEquals(List.of("X01", "1", "Rossi SpA"), List.of(value(row, "CUST"), value(row, "QTY"), f(row, "CUST").getTelbetixObject().getTesto()));
            assertEquals("O", f(row, "CUST").getIO());
            assertEquals(records, standIn.rows("ORDERS").size());
        });
    }

    @Test
    void submitsUpdateInsertAndDelete(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            UpdateMatrix m = load(host, dao, FUN, null);
            TelbetixForm row = m.getInputRows().get(1);
            assertNull(dao.submit(row, m)); // unchanged: nothing sent
            // A blank quantity gets the server's required message on QTY and no update.
            f(row, "QTY").setValue(" ");
            InputPanelResponse r = dao.submit(row, m);
            assertFalse(r.isUpdate());
            assertEquals("Quantity is required", f(row, "QTY").getMessage().getMessage());
            f(row, "QTY").setValue("4");
            assertTrue(dao.submit(row, m).isUpdate());
            // On success QTY's old value becomes the sent value, and the update reaches backend
            // row 1.
            assertEquals(List.of("Record updated", "4"), List.of(last(m), f(row, "QTY").getOldValue()));
            assertEquals("4", standIn.rows("ORDERS").get(1).get("QTY").codice());
            // Even the key column may change, and a leading bracket arrives intact in the stored
            // ORD.
            f(row, "ORD").setValue("(R02");
            assertTrue(dao.submit(row, m).isUpdate());
            assertEquals("(R02", standIn.rows("ORDERS").get(1).get("ORD").codice());

            // The init row is submitted as an insert with its default CUST, and its key then
            // locates the new backend row.
            dao.callInit(m);
            String key = value(m.getNewInputRow(), "ORD");
            assertTrue(dao.submit(m.getNewInputRow(), m).isUpdate());
            assertEquals("Record inserted", last(m));
            int i = column(standIn, "ORD").indexOf(key);
            assertEquals("X01", standIn.rows("ORDERS").get(i).get("CUST").codice());

            // The matrix is reloaded so the inserted record has a row, at the same index i as in
            // the backend.
            m = load(host, dao, FUN, null);
            m.getInputRows().get(i).setInDeleteMode(true);
            assertTrue(dao.submit(m.getInputRows().get(i), m).isUpdate());
            assertEquals("Record deleted", last(m));
            assertFalse(column(standIn, "ORD").contains(key));
        });
    }

    @Test
    void removedMatrixReleasesInstance(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            UpdateMatrix m = load(host, dao, FUN, null);
            // Removing the matrix releases its service instance and drops it from the opened set.
            host.fire(m, new AnnotationLiteral<ComponentRemoved>() {
            });
            assertTrue(standIn.releasedInstances().contains(m.getServiceInstanceId()));
            assertFalse(standIn.openedInstances().contains(m.getServiceInstanceId()));
        });
    }

    @Test
    void decodesOutputFieldsOfEveryRow(CdiHost host) {
        run(host, dao -> {
            List<TelbetixForm> rows = load(host, dao, FUN, null).getInputRows();
            // Three cases of CUST: row 0 stays output-only, row 2 becomes editable, and row 1
            // becomes editable with the Acp graph component.
            f(rows.get(0), "CUST").setValue("X02");
            f(rows.get(1), "CUST").setValue("X03");
            f(rows.get(2), "CUST").setValue("X02");
            f(rows.get(2), "CUST").setIO("B");
            // an editable field is decoded when it is a combo or autocomplete
            f(rows.get(1), "CUST").setIO("B");
            ((InputFieldTelbetixTable) f(rows.get(1), "CUST")).setGraphComp("Acp");
            dao.decodeFields(rows);
            // Rows 0 and 1 get the text of their new code, while row 2, editable without combo or
            // autocomplete, keeps the text it loaded with.
            assertEquals(List.of("Bianchi Srl", "Verdi & Figli", "Rossi SpA"),
                    rows.stream().map(r -> f(r, "CUST").getTelbetixObject().getTesto()).toList());
        });
    }

    // the host's pool holds 2 connections: a load that kept one would wait forever on the third
    @Test
    @Timeout(20)
    void loadsMoreTimesThanThePoolHoldsConnections(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            UpdateMatrix m = dao.buildComponent(FUN);
            // The same matrix is loaded three times and each load yields exactly one row per
            // record, so rows are replaced, not appended.
            for (int i = 0; i < 3; i++) {
                assertEquals(standIn.rows("ORDERS").size(), dao.load(m, host.select(Webup.class)).getInputRows().size());
            }
        });
    }

    /**
     * Each test gets UpdateMatrixDAO inside a "umdao" session; null is returned only because
     * inSession expects a result.
     */
    private static void run(CdiHost host, Consumer<UpdateMatrixDAO> work) {
        host.inSession("umdao", () -> {
            work.accept(host.select(UpdateMatrixDAO.class));
            return null;
        });
    }

    /**
     * Loads the matrix of the FUN; a non-null updSvc is set as its EXU UpdSvc before the load.
     */
    private static UpdateMatrix load(CdiHost host, UpdateMatrixDAO dao, String fun, String updSvc) {
        UpdateMatrix m = dao.buildComponent(fun);
        if (updSvc != null) {
            m.setSetup(new Setup());
            m.getSetup().getAttributes(SetupKey.EXU).put("UpdSvc", updSvc);
        }
        return dao.load(m, host.select(Webup.class));
    }

    private static InputField f(TelbetixForm row, String name) {
        return row.getInputFieldByName(name);
    }

    private static String value(TelbetixForm row, String name) {
        return f(row, name).getValue();
    }

    /**
     * Gives the codice of one column for every backend row, in backend order.
     */
    private static List<String> column(BackendStandIn standIn, String code) {
        return standIn.rows("ORDERS").stream().map(r -> r.get(code).codice()).toList();
    }

    /**
     * Returns the text of the newest message of the matrix.
     */
    private static String last(UpdateMatrix m) {
        return m.getMessages().get(m.getMessages().size() - 1).getMessage();
    }
}
