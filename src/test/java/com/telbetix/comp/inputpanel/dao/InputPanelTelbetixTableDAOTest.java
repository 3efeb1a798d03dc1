/*
 * Drives InputPanelDAO against the CUSTOMERS, NOTES and BADSETUP tables of BackendStandIn, each
 * test inside one "ipdao" session. A panel is built from a FUN, optionally given a layout in its
 * setup, then loaded. The tests edit fields, call check or submit, and read the outcome from field
 * messages, panel messages, the extended debug and the backend rows. Other tests cover instance
 * release on removal, new-record init, configurator fields and the static extractValueList parser.
 */
package com.telbetix.comp.inputpanel.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.data.CdiHost;
import com.telbetix.data.StandInHost;
import com.telbetix.webui.ComponentRemoved;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.ConfiguratorField;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.comp.inputpanel.MultipleConfiguratorRow;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.enterprise.util.AnnotationLiteral;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.BackendStandIn;
import standin.StandInTable.Cell;

@ExtendWith(StandInHost.class)
class InputPanelTelbetixTableDAOTest {

    /**
     * Open-ended: each test appends a record key and the closing bracket, so X01 loads an existing
     * record while a key absent from the table, such as NONE, opens the panel in insert mode.
     */
    private static final String FUN = "F(INP;CUSTOMERS;EDIT) 1(CN;COL;";

    @Test
    void loadsRowSetupPermissionsAndDefaultLayout(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            InputPanel p = load(host, dao, FUN + "X01)", null);
            TelbetixForm form = p.getTelbetixForm();
            Map<String, Cell> row = standIn.rows("CUSTOMERS").get(0);
            assertEquals(List.of("COD", "NAME", "CITY", "AMOUNT"), names(form.getInputFieldList()));
            // Every field value equals the codice of the same-named cell of the first backend row.
            form.getInputFieldList().forEach(f -> assertEquals(row.get(f.getName()).codice(), f.getValue()));
            assertEquals(List.of("CUSTOMERS", "2"), List.of(p.getUpdSvc(), p.getFieldsPerCol()));
            assertEquals("Customers loaded", p.getMessages().get(0).getMessage());
            assertEquals(List.of("Company name", "City"), List.of(field(p, "NAME").getTesto(), field(p, "CITY").getTesto()));
            assertEquals("Yes", field(p, "NAME").getObb());
            // With an existing record loaded, insert, update and delete are all enabled, yet the
            // form is not in insert mode.
            assertEquals(List.of(true, true, true), List.of(form.insertEnabled(), form.updateEnabled(), form.deleteEnabled()));
            assertFalse(form.isInInsertMode());
            assertTrue(standIn.openedInstances().contains(p.getServiceInstanceId()));
            // Without a Layout attribute the first layout has a single leaf holding every field in
            // form order.
            List<NodeLayout<InputFieldGroup>> leaves = form.getLayouts().get(0).getLeaves();
            assertEquals(1, leaves.size());
            assertEquals(form.getInputFieldList(), leaves.get(0).getContent().getFields());
        });
    }

    @Test
    void loadsNamedLayoutAndPrototype(CdiHost host) {
        run(host, dao -> {
            InputPanel p = load(host, dao, FUN + "X01)", "CUSTOMER");
            List<NodeLayout<InputFieldGroup>> leaves = p.getTelbetixForm().getLayouts().get(0).getLeaves();
            // The CUSTOMER layout puts each field in its own leaf, and AMOUNT appears in none of
            // them.
            assertEquals(List.of(List.of("COD"), List.of("NAME"), List.of("CITY")), leafNames(p));
            // The leaf holds the very field object of the form, so an edit made through either one
            // is seen by both.
            assertSame(field(p, "NAME"), leaves.get(1).getContent().getFields().get(0));
            // "script;section" names a prototype layout
            assertEquals(List.of(List.of("NAME"), List.of("CITY")), leafNames(load(host, dao, FUN + "X01)", "CUSTOMERS;EDIT")));
        });
    }

    @Test
    void readsDecodesAndWritesEsoField(CdiHost host) {
        run(host, dao -> {
            InputPanel p = load(host, dao, "F(INP;NOTES;EDIT)", null);
            // CUST is decoded on load: its object carries the text of the referenced customer.
            assertEquals("Bianchi Srl", field(p, "CUST").getTelbetixObject().getTesto());
            assertEquals("Eso", field(p, "NOTE").getGraphComp());
            // The Eso field starts empty; the text written by submit is read back by a fresh load,
            // as the last assertion shows.
            assertEquals("", field(p, "NOTE").getValue());
            field(p, "NOTE").setValue("Call back (urgent)");
            assertTrue(dao.submit(p, null).isUpdate());
            assertEquals("Text saved", last(p).getMessage());
            assertEquals("Call back (urgent)", field(load(host, dao, "F(INP;NOTES;EDIT)", null), "NOTE").getValue());
        });
    }

    @Test
    void checkSendsChangesAndTakesServerVerdict(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            InputPanel p = load(host, dao, FUN + "X01)", null);
            // Nothing has changed yet, so check sends no request and returns null.
            assertNull(dao.check(p, null));
            field(p, "NAME").setValue(" ");
            field(p, "AMOUNT").setValue(" 77 ");
            InputPanelResponse r = dao.check(p, null);
            assertFalse(r.isUpdate());
            // The server rejects the blank NAME, putting a level-50 message on the field, and
            // isUpdate is false.
            assertEquals(50, field(p, "NAME").getMessage().getLivello());
            assertEquals("Name is required", field(p, "NAME").getMessage().getMessage());
            // The value is trimmed before sending, and a field the server does not object to keeps
            // no message.
            assertEquals("77", field(p, "AMOUNT").getValue());
            assertNull(field(p, "AMOUNT").getMessage());
            // check only validates: the backend row keeps its old AMOUNT after the call.
            assertEquals("1250.5", standIn.rows("CUSTOMERS").get(0).get("AMOUNT").codice());

            // a leading bracket is encoded too, and the field is named only when it has auto-enter
            field(p, "CITY").setValue("(Genova ");
            dao.check(p, field(p, "CITY"));
            assertEquals("(Genova", field(p, "CITY").getValue());
            // lastFun starts at the last "Resolved as: " entry, so this inspects the request just
            // sent.
            assertTrue(lastFun(p).contains(" FLD()) "), lastFun(p));
            field(p, "CITY").setAutoEnter(true);
            dao.check(p, field(p, "CITY"));
            assertTrue(lastFun(p).contains(" FLD(CITY)) "), lastFun(p));
        });
    }

    @Test
    void insertsUpdatesAndDeletesOwnRecord(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            // NONE matches no COD, so the load opens insert mode with a server-generated key and
            // default values.
            InputPanel p = load(host, dao, FUN + "NONE)", null);
            String key = field(p, "COD").getValue();
            assertTrue(p.getTelbetixForm().isInInsertMode());
            // The key is X followed by digits and is not yet in the table; it is used below to
            // find the inserted row.
            assertTrue(key.matches("X\\d+") && indexOf(standIn, key) < 0, key);
            assertEquals(List.of("", "Milano"), List.of(field(p, "NAME").getValue(), field(p, "CITY").getValue()));

            // The required-field rule applies on insert too, giving no update, a message on NAME
            // and still no row with this key.
            InputPanelResponse r = dao.submit(p, null);
            assertFalse(r.isUpdate());
            assertEquals("Name is required", field(p, "NAME").getMessage().getMessage());
            assertTrue(indexOf(standIn, key) < 0);

            field(p, "NAME").setValue("Neri & Co. :-)");
            assertTrue(dao.submit(p, null).isUpdate());
            assertEquals("Record inserted", last(p).getMessage());
            // After a successful submit, NAME's old value becomes the value sent.
            assertEquals("Neri & Co. :-)", field(p, "NAME").getOldValue());
            // ")" after position 0 is sent encoded, so the FUN holding the request stays readable
            assertEquals("Neri & Co. :-)", standIn.rows("CUSTOMERS").get(indexOf(standIn, key)).get("NAME").codice());

            p = load(host, dao, FUN + key + ")", null);
            field(p, "CITY").setValue("Roma (RM");
            assertTrue(dao.submit(p, null).isUpdate());
            assertEquals(List.of("Record updated", "Roma (RM"), List.of(last(p).getMessage(), field(p, "CITY").getOldValue()));
            p = load(host, dao, FUN + key + ")", null);
            assertEquals(List.of("Neri & Co. :-)", "Roma (RM"), List.of(field(p, "NAME").getValue(), field(p, "CITY").getValue()));

            p.getTelbetixForm().setInDeleteMode(true);
            // a delete changes no field: it is sent only on a form the server set AlwaysUpdate on
            p.getTelbetixForm().setAlwaysUpdate(true);
            assertTrue(dao.submit(p, null).isUpdate());
            assertEquals("Record deleted", last(p).getMessage());
            assertTrue(indexOf(standIn, key) < 0);
            // After the delete the key is free again, so loading it opens insert mode.
            assertTrue(load(host, dao, FUN + key + ")", null).getTelbetixForm().isInInsertMode());
        });
    }

    @Test
    void submitWithoutChangeOrWithClientErrorSendsNothing(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            InputPanel p = load(host, dao, FUN + "X01)", null);
            assertNull(dao.submit(p, null));
            field(p, "CITY").setValue("Genova");
            TelbeTixMessage error = new TelbeTixMessage();
            // A level-99 message already on NAME blocks the submit even though CITY changed, so
            // the backend keeps Milano.
            error.setLivello(99);
            field(p, "NAME").setMessage(error);
            assertNull(dao.submit(p, null));
            assertEquals("Milano", standIn.rows("CUSTOMERS").get(0).get("CITY").codice());
        });
    }

    @Test
    void removedPanelReleasesInstance(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            InputPanel p = load(host, dao, FUN + "X01)", null);
            String id = p.getServiceInstanceId();
            assertTrue(standIn.openedInstances().contains(id));
            // Firing the panel with the ComponentRemoved qualifier makes the DAO release its
            // service instance, which also drops it from the opened set.
            host.fire(p, new AnnotationLiteral<ComponentRemoved>() {
            });
            assertTrue(standIn.releasedInstances().contains(id));
            assertFalse(standIn.openedInstances().contains(id));
        });
    }

    @Test
    void buildsDecodesAndInitsNewRecord(CdiHost host, BackendStandIn standIn) {
        run(host, dao -> {
            InputPanel p = dao.buildComponent(FUN + "X01)");
            assertEquals(FUN + "X01)", p.getFun());
            // Each buildComponent call gives a new key, even for the same FUN.
            assertNotEquals(dao.buildComponent(FUN + "X01)").getKey(), p.getKey());
            dao.load(p, host.select(Webup.class));
            // insertMode alone leaves the loaded record out of insert mode; only callInit below
            // switches it.
            dao.insertMode(p);
            assertFalse(p.getTelbetixForm().isInInsertMode());
            field(p, "COD").setValue("X02");
            // decodeFields refreshes the object text of the edited COD from the server.
            dao.decodeFields(p);
            assertEquals("Bianchi Srl", field(p, "COD").getTelbetixObject().getTesto());
            int rows = standIn.rows("CUSTOMERS").size();
            // callInit asks the server for a new record, giving insert mode, a fresh key absent
            // from the table and default NAME and CITY, while adding no row to the backend.
            dao.callInit(p);
            assertTrue(p.getTelbetixForm().isInInsertMode());
            assertTrue(indexOf(standIn, field(p, "COD").getValue()) < 0);
            assertEquals(List.of("", "Milano"), List.of(field(p, "NAME").getValue(), field(p, "CITY").getValue()));
            assertEquals(rows, standIn.rows("CUSTOMERS").size());
        });
    }

    @Test
    void configuratorsLoadFillAndDecode(CdiHost host) {
        run(host, dao -> {
            InputPanel father = load(host, dao, FUN + "X01)", null);
            // The placeholder value "COL1(X02) QTY(5)" becomes the visible fields of the
            // configurator panel in that order.
            ConfiguratorField single = new ConfiguratorField(father, placeholder("COL1(X02) QTY(5)"));
            // Firing the field lets the DAO build and load the configurator panel, which uses the
            // LOA32_SE update service and shares the father's service instance.
            host.fire(single);
            InputPanel conf = single.getConfPanel();
            assertEquals("LOA32_SE", conf.getUpdSvc());
            assertEquals(father.getServiceInstanceId(), conf.getServiceInstanceId());
            assertEquals(List.of("X02", "5"), conf.getVisibleFields().stream().map(InputField::getValue).toList());
            assertEquals("Bianchi Srl", field(conf, "COL1").getTelbetixObject().getTesto());

            // Two configurations separated by ";" become two rows, and the header row takes the
            // field names COL1 and QTY.
            MultipleConfiguratorField multi = new MultipleConfiguratorField(father, placeholder("COL1(X02) QTY(5);COL1(X03) QTY(7)"));
            // This call is made directly rather than through an event, and the rows come back
            // decoded, as the Verdi & Figli text of the second row shows.
            dao.onMultipleConfigure(multi);
            assertEquals(List.of("COL1", "QTY"), multi.getHeaderRow().getFields().stream().map(InputField::getName).toList());
            List<MultipleConfiguratorRow> rows = multi.getRows();
            assertEquals(List.of(List.of("X02", "5"), List.of("X03", "7")),
                    rows.stream().map(r -> r.getFields().stream().map(InputField::getValue).toList()).toList());
            assertEquals("Verdi & Figli", rows.get(1).getFields().get(0).getTelbetixObject().getTesto());
        });
    }

    @Test
    void unreadableSetupAnswerKeepsLoadedRow(CdiHost host) {
        run(host, dao -> {
            // BADSETUP's setup answer cannot be read, yet the panel still loads with its row.
            InputPanel p = load(host, dao, "F(INP;BADSETUP;EDIT)", null);
            assertEquals("A1", field(p, "COD").getValue());
            assertTrue(p.isLoaded());
            // a submit whose answer cannot be read answers the error as a message
            p.getTelbetixForm().setUpdateEnabled(true);
            // Changing COD gives the submit something to send.
            field(p, "COD").setValue("A2");
            InputPanelResponse r = dao.submit(p, new TelbetixObject(";;*SETUP"));
            assertEquals(99, r.getMessages().get(0).getLivello());
            assertTrue(r.getMessages().get(0).getMessage().startsWith("Unreadable input panel answer"));
        });
    }

    @Test
    void extractValueListReadsOuterBrackets() {
        // Only outer brackets delimit a value, so B keeps "x(y)", and text without brackets such
        // as tail is ignored.
        assertEquals(Map.of("A", "1", "B", "x(y)"), InputPanelTelbetixTableDAO.extractValueList("A(1) B(x(y)) tail"));
        // A repeated name keeps its last value.
        assertEquals(Map.of("A", "2"), InputPanelTelbetixTableDAO.extractValueList("A(1) A(2)"));
        // A stray closing bracket ends the scan, so B(2) after it is lost.
        assertEquals(Map.of("A", "1"), InputPanelTelbetixTableDAO.extractValueList("A(1)) B(2)"));
        // With no bracket at all the result is an empty map, not null.
        assertEquals(Map.of(), InputPanelTelbetixTableDAO.extractValueList("none"));
    }

    /**
     * Each test gets InputPanelDAO from the host inside an "ipdao" session; null is returned only
     * because inSession expects a result.
     */
    private static void run(CdiHost host, Consumer<InputPanelDAO> work) {
        host.inSession("ipdao", () -> {
            work.accept(host.select(InputPanelDAO.class));
            return null;
        });
    }

    /**
     * A non-null layout goes into a new Setup as the INP Layout attribute before the load; null
     * keeps the default single-leaf layout.
     */
    private static InputPanel load(CdiHost host, InputPanelDAO dao, String fun, String layout) {
        InputPanel p = dao.buildComponent(fun);
        if (layout != null) {
            p.setSetup(new Setup());
            p.getSetup().getAttributes(SetupKey.INP).put("Layout", layout);
        }
        return dao.load(p, host.select(Webup.class));
    }

    private static InputField field(InputPanel p, String name) {
        return p.getTelbetixForm().getInputFieldByName(name);
    }

    private static List<String> names(List<InputField> fields) {
        return fields.stream().map(InputField::getName).toList();
    }

    private static List<List<String>> leafNames(InputPanel p) {
        return p.getTelbetixForm().getLayouts().get(0).getLeaves().stream().map(l -> names(l.getContent().getFields())).toList();
    }

    private static TelbeTixMessage last(InputPanel p) {
        return p.getMessages().get(p.getMessages().size() - 1);
    }

    /** The last FUN the panel logged, with what was logged after it. */
    private static String lastFun(InputPanel p) {
        // If no FUN was logged, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        return p.getExtendedDebug().substring(p.getExtendedDebug().lastIndexOf("Resolved as: "));
    }

    /**
     * Linear scan of the COD column; -1 means the key is not in the table, which the tests assert
     * after a rejected insert and after a delete.
     */
    private static int indexOf(BackendStandIn standIn, String key) {
        List<Map<String, Cell>> rows = standIn.rows("CUSTOMERS");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get("COD").codice().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private static InputFieldPlaceHolder placeholder(String value) {
        InputFieldPlaceHolder f = new InputFieldPlaceHolder();
        f.setName("CFG");
        f.setValue(value);
        // The same text is both the value the configurator parses and the code of the field's
        // CN;COL object.
        f.setTelbetixObject(new TelbetixObject("CN", "COL", value));
        return f;
    }
}
