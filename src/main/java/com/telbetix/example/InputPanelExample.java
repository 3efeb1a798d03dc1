package com.telbetix.example;

import com.telbetix.comp.inputpanel.dao.InputPanelDAO;
import com.telbetix.data.CdiHost;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The start: loads one input panel from the backend, as a page does, and prints its fields. It
 * boots the CDI host with the resources of a properties file (serverName, userName, password,
 * environment, ...), and inside a user session builds the panel for a FUN with
 * {@link InputPanelDAO}, loads it into the session's {@link Webup} and prints one line per field,
 * {@code name = value (text)}, where text is the decoded text of the field's object (null when it
 * has none).
 */
public class InputPanelExample {

    /**
     * @param args the properties file of the host's resources and the FUN of the panel, e.g.
     *        {@code example.properties "F(INP;CUSTOMERS;EDIT) 1(CN;COL;X01)"}
     * @throws IOException when the properties file cannot be read
     */
    public static void main(String[] args) throws IOException {
        // Both arguments are required; a wrong count exits with status 2 before anything is read.
        if (args.length != 2) {
            System.err.println("Usage: InputPanelExample <properties file> <FUN>");
            System.exit(2);
        }
        Properties resources = new Properties();
        // Read as UTF-8 through a Reader, and closed even when loading fails.
        try (Reader in = Files.newBufferedReader(Path.of(args[0]))) {
            resources.load(in);
        }
        // The host is closed after the session, also when loading the panel throws.
        try (CdiHost host = new CdiHost(resources)) {
            host.inSession("example", () -> {
                InputPanelDAO dao = host.select(InputPanelDAO.class);
                // The panel is built from the FUN, then loaded into the session's webup.
                InputPanel panel = dao.load(dao.buildComponent(args[1]), host.select(Webup.class));
                panel.getTelbetixForm().getInputFieldList().forEach(f -> System.out
                        .println(f.getName() + " = " + f.getValue() + " (" + f.getTelbetixObject().getTesto() + ")"));
                // The session body must return a value; this one has none to give.
                return null;
            });
        }
    }
}
