package com.telbetix.comp.webup.dao;

import com.telbetix.data.TelbeTixConnectionFactory;
import com.telbetix.webup.model.dao.impl.telbetix.conf.WebUpFUNProvider;

import it.zenviro.loocup.connector.Connection;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Server calls shared by the DAOs: loading a table from a FUN, decoding many objects in one call
 * and closing an emulator session. Values put into a FUN are bracket-encoded ("(" as "*{*", ")" as
 * "*}*") so that they cannot break its NAME(VALUE) grammar.
 */
public class FunUtilityDAO {

    /**
     * The column of the multiple_dec reply that holds the decoded objects.
     */
    private static final String DECODED_COLUMN = "O";

    @Inject
    private TelbeTixConnectionFactory connectionFactory;

    @Inject
    private FUNProvider funProvider;

    /**
     * Runs the FUN on a connection of the factory and reads the reply as a table; the connection
     * is closed whatever happens.
     *
     * @throws it.zenviro.loocup.connector.TelbeTixException when the server cannot be reached or fails
     * @throws it.zenviro.transformer.ConversionException when the reply cannot be read
     */
    public TelbetixTable getTelbetixTable(String fun) {
        // The connection is taken outside the try, so a failure to get one leaves nothing to
        // close.
        Connection connection = connectionFactory.getConnection(fun);
        try {
            FUNToTelbetixTable reader = new FUNToTelbetixTable();
            reader.setConnection(connection);
            return reader.transform(fun);
        } finally {
            connection.close();
        }
    }

    /**
     * Decodes the objects with one multiple_dec call, sending each as O(tipo;parametro;codice),
     * and writes the texts of the reply into them: the reply's rows answer the objects in order,
     * and an object whose row has no text (an unknown code) keeps the text it had.
     */
    public void getMultipleDec(List<TelbetixObject> objects) {
        // A canonical form "A;B;C(1)" becomes "O(A;B;C*{*1*}*)", and the items are joined with
        // single spaces. An empty list still makes the call, with no items.
        String items = objects.stream().map(o -> "O(" + encode(o.getCanonicalForm()) + ")")
                .collect(Collectors.joining(" "));
        String fun = MessageFormat.format(funProvider.getFUN(WebUpFUNProvider.MULTIPLE_DEC), items);
        List<Map<String, TelbetixObject>> rows = getTelbetixTable(fun).getRows();
        // Rows are matched to objects by position. Objects beyond the last row keep their text,
        // and extra rows are ignored.
        for (int i = 0; i < objects.size() && i < rows.size(); i++) {
            TelbetixObject decoded = rows.get(i).get(DECODED_COLUMN);
            if (decoded != null && decoded.getTesto() != null) {
                objects.get(i).setTesto(decoded.getTesto());
            }
        }
    }

    /**
     * Asks the server to close the emulator session of that stack and buffer with the
     * close_emulator FUN; a null notifyFromA is sent as "". The reply is read (a reply that cannot
     * be read throws ConversionException) but not otherwise used.
     */
    public void closeEmulatorWindow(String stack, String buffer, String notifyFromA) {
        // Only notifyFromA is defaulted. A null stack or buffer throws NullPointerException in
        // encode.
        getTelbetixTable(MessageFormat.format(funProvider.getFUN(WebUpFUNProvider.CLOSE_EMULATOR), encode(stack),
                encode(buffer), encode(notifyFromA == null ? "" : notifyFromA)));
    }

    private static String encode(String value) {
        // The replacements contain no parentheses, so the order of the two replaces does not
        // matter. For example, "X(1)" becomes "X*{*1*}*".
        return value.replace("(", "*{*").replace(")", "*}*");
    }
}
