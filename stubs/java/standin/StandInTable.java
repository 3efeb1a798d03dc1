// Stand-in for the backend server, not the real one: a table it holds in memory.
package standin;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A table of the backend stand-in, seeded from a file in the reply form (root &lt;UiTelbetix&gt;,
 * sections &lt;Griglia&gt; and &lt;Righe&gt; plus any others) and kept in memory, mutable: its
 * columns, its rows of cells, and every other section of the seed (Service, Setup, Variables,
 * Messages, UIPopup, ...) kept as XML text in seed order.
 */
public final class StandInTable {

	/** The Colonna attributes, in the order {@code TelbetixTableImpl.getGrid()} writes them. */
	static final List<String> COLUMN_ATTRIBUTES = List.of("Code", "Text", "Ogg", "Lun", "IO", "Fill", "Formula");

	/**
	 * One cell: tipo, parametro and codice are never null ("" when the seed or the update omits
	 * them), testo may be null.
	 */
	public record Cell(String tipo, String parametro, String codice, String testo) {

		/** @return whether tipo, parametro and codice equal those of the other cell (testo does not count) */
		boolean sameObject(Cell other) {
			return tipo.equals(other.tipo) && parametro.equals(other.parametro) && codice.equals(other.codice);
		}

		/**
		 * Parses "tipo;parametro;codice", split at the first two ';' (the codice keeps later ones);
		 * missing parts are "". The testo is null.
		 */
		static Cell parse(String canonicalForm) {
			String[] parts = canonicalForm.split(";", 3);
			return new Cell(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", null);
		}
	}

	/** The columns, each a map of its Colonna attributes (only those present), in seed order. */
	final List<Map<String, String>> columns = new ArrayList<>();

	/** The rows, each mapping a column code to its cell, cells in seed order. */
	final List<Map<String, Cell>> rows = new ArrayList<>();

	/** The other sections, element name to its XML text, in seed order. */
	final Map<String, String> sections = new LinkedHashMap<>();

	/**
	 * Reads a seed file. A Colonna attribute outside {@link #COLUMN_ATTRIBUTES} is dropped; a
	 * Cella's missing Tipo, Parametro or Codice is "", a missing Testo null.
	 *
	 * @throws IOException when the file cannot be read or is not well-formed XML
	 */
	static StandInTable load(Path file) throws IOException {
		StandInTable table = new StandInTable();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
					.getDocumentElement();
			for (Element section : children(root, null)) {
				switch (section.getTagName()) {
					case "Griglia" -> {
						for (Element c : children(section, "Colonna")) {
							Map<String, String> column = new LinkedHashMap<>();
							for (String name : COLUMN_ATTRIBUTES) {
								if (c.hasAttribute(name)) {
									column.put(name, c.getAttribute(name));
								}
							}
							table.columns.add(column);
						}
					}
					case "Righe" -> {
						for (Element r : children(section, "Riga")) {
							Map<String, Cell> row = new LinkedHashMap<>();
							for (Element c : children(r, "Cella")) {
								row.put(c.getAttribute("Code"), new Cell(c.getAttribute("Tipo"), c.getAttribute("Parametro"),
										c.getAttribute("Codice"), c.hasAttribute("Testo") ? c.getAttribute("Testo") : null));
							}
							table.rows.add(row);
						}
					}
					default -> table.sections.put(section.getTagName(), toXml(section));
				}
			}
		} catch (ParserConfigurationException | SAXException | TransformerException e) {
			throw new IOException("Cannot read the table seed " + file, e);
		}
		return table;
	}

	/** @return the child elements of parent with the given tag name, or all of them when name is null */
	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e && (name == null || name.equals(e.getTagName()))) {
				result.add(e);
			}
		}
		return result;
	}

	private static String toXml(Element element) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(element), new StreamResult(out));
		return out.toString();
	}

	/**
	 * Writes the table as a reply: root &lt;UiTelbetix&gt;, the other sections as seeded, then
	 * &lt;Griglia&gt; and &lt;Righe&gt; holding only the given rows.
	 */
	String toReply(List<Map<String, Cell>> selected) {
		StringBuilder xml = new StringBuilder("<UiTelbetix>");
		sections.values().forEach(xml::append);
		xml.append(grid(columns, selected)).append("</UiTelbetix>");
		return xml.toString();
	}

	/** Writes &lt;Griglia&gt; and &lt;Righe&gt; in the form of {@code TelbetixTableImpl.getGrid()}; null values are left out. */
	static String grid(List<Map<String, String>> columns, List<Map<String, Cell>> rows) {
		StringBuilder xml = new StringBuilder("<Griglia>");
		for (Map<String, String> column : columns) {
			xml.append("<Colonna");
			column.forEach((name, value) -> attribute(xml, name, value));
			xml.append("/>");
		}
		xml.append("</Griglia><Righe>");
		for (Map<String, Cell> row : rows) {
			xml.append("<Riga>");
			row.forEach((code, cell) -> {
				xml.append("<Cella");
				attribute(xml, "Code", code);
				attribute(xml, "Tipo", cell.tipo());
				attribute(xml, "Parametro", cell.parametro());
				attribute(xml, "Codice", cell.codice());
				attribute(xml, "Testo", cell.testo());
				xml.append("/>");
			});
			xml.append("</Riga>");
		}
		return xml.append("</Righe>").toString();
	}

	/** Appends {@code name="value"} with the value escaped (line breaks and tabs kept as character references); nothing for a null value. */
	static void attribute(StringBuilder xml, String name, String value) {
		if (value == null) {
			return;
		}
		xml.append(' ').append(name).append("=\"");
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&' -> xml.append("&amp;");
				case '<' -> xml.append("&lt;");
				case '>' -> xml.append("&gt;");
				case '"' -> xml.append("&quot;");
				case '\n' -> xml.append("&#10;");
				case '\r' -> xml.append("&#13;");
				case '\t' -> xml.append("&#9;");
				default -> xml.append(c);
			}
		}
		xml.append('"');
	}
}
