/*
 * Checks FunUtilityDAO against the CUSTOMERS table of BackendStandIn. getTelbetixTable must return
 * the columns, rows, setup, variables, messages and popup exactly as the server sent them.
 * getMultipleDec must decode a list of objects in one call, writing each text into the objects in
 * place.
 */
package com.telbetix.comp.webup.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telbetix.data.CdiHost;
import com.telbetix.data.StandInHost;

import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.BackendStandIn;
import standin.StandInTable.Cell;

@ExtendWith(StandInHost.class)
class FunUtilityDAOTest {

    @Test
    void loadsTableAsServerSentIt(CdiHost host, BackendStandIn standIn) {
        TelbetixTable table = host.select(FunUtilityDAO.class).getTelbetixTable("F(EXB;CUSTOMERS;LIST)");

        // Each column is flattened to code|text|object|length so one list comparison covers all
        // four fields. A column without an object shows an empty object, and a length with a
        // semicolon stays the string "10;2".
        List<String> columns = table.getColumns().stream()
                .map(c -> c.getCode() + "|" + c.getText() + "|" + c.getOgg() + "|" + c.getLun()).toList();
        assertEquals(List.of("COD|Customer|CNCOL|8", "NAME|Name||30", "CITY|City||20", "AMOUNT|Amount|NR|10;2"),
                columns);
        List<Map<String, Cell>> expected = standIn.rows("CUSTOMERS");
        assertEquals(expected.size(), table.getRowCount());
        // Every cell of every backend row must match in type, parameter, code and text, so no
        // value is altered on the way.
        for (int i = 0; i < expected.size(); i++) {
            for (Map.Entry<String, Cell> e : expected.get(i).entrySet()) {
                TelbetixObject o = table.getRows().get(i).get(e.getKey());
                Cell c = e.getValue();
                assertEquals(List.of(c.tipo(), c.parametro(), c.codice()), List.of(o.getTipo(), o.getParametro(), o.getCodice()));
                assertEquals(c.testo(), o.getTesto());
            }
        }

        Setup setup = table.getSetup();
        assertEquals(Map.of("Rows", "10", "DftGroup", "CITY"), setup.getAttributes(SetupKey.EXB));
        // Setup attributes can be read per component key and also per column, here AMOUNT.
        assertEquals(Map.of("Total", "Yes"), setup.getAttributes(SetupKey.EXB, "AMOUNT"));
        assertEquals("CUSTOMERS", setup.getAttributes(SetupKey.INP).get("UpdSvc"));
        assertEquals("REGION(NORTH) YEAR(2024)", table.getVariables());
        assertEquals(10, table.getMessages().get(0).getLivello());
        assertEquals("Customers loaded", table.getMessages().get(0).getMessage());
        // The popup's first tree child and its first Click dynamism come through with their
        // object, text and target.
        TelbetixObject f05 = table.getUIPopup().getTelbetixTreeNode().getChildren().get(0).getUserObject();
        assertEquals(List.of("J1;KEY;F05", "Edit"), List.of(f05.getCanonicalForm(), f05.getTesto()));
        Dynamism click = table.getUIPopup().getDynamisms().get(0);
        assertEquals(List.of("Click", "INP1"), List.of(click.getEvent(), click.getTargets().get(0)));
    }

    @Test
    void decodesObjectsInOneCall(CdiHost host) {
        List<TelbetixObject> objects = Arrays.asList(new TelbetixObject("CN", "COL", "X02"),
                new TelbetixObject("CN", "COL", "Z(1)"), new TelbetixObject("CN", "COL", "X03"));
        host.select(FunUtilityDAO.class).getMultipleDec(objects);
        assertEquals("Bianchi Srl", objects.get(0).getTesto());
        // An object the server cannot decode keeps a null text, while the others in the same call
        // are still decoded.
        assertNull(objects.get(1).getTesto());
        assertEquals("Verdi & Figli", objects.get(2).getTesto());
    }
}
