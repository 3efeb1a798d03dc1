// Stand-in for the backend server, not the real one: a table it holds in memory.
package standin;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Path;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Messages, UIPopup, ...) kept as XML text in seed order. Three optional seed sections are the data
 * of the table's update service and never part of a table reply:
 * {@code <Form Insert="Yes" .../>} (the permissions answered on *SETUP),
 * {@code <Fields><Field Name="NAME" Obb="Yes" .../></Fields>} (the field attributes answered on
 * *SETUP; Obb="Yes" makes the column required) and
 * {@code <Init><Field Name="CITY" Value="Milano"/></Init>} (the defaults of a new record). The
 * first column is the key.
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

	/** The seed's Form and Fields sections as XML text, null when not seeded. */
	String form;
	String fields;

	/** The codes of the required columns (seed Fields with Obb="Yes"). */
	final Set<String> required = new HashSet<>();

	/** The defaults of a new record (seed Init), by column code. */
	final Map<String, String> defaults = new HashMap<>();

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
					case "Form" -> table.form = toXml(section);
					case "Fields" -> {
						table.fields = toXml(section);
						for (Element f : children(section, "Field")) {
							if ("Yes".equals(f.getAttribute("Obb"))) {
								table.required.add(f.getAttribute("Name"));
							}
						}
					}
					case "Init" -> children(section, "Field").forEach(f -> table.defaults.put(f.getAttribute("Name"), f.getAttribute("Value")));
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

	/** @return the code of the key column, the first one */
	String keyColumn() {
		return columns.get(0).get("Code");
	}

	/** @return the position of the row whose key cell has that codice, -1 when there is none */
	int indexOf(String key) {
		for (int i = 0; i < rows.size(); i++) {
			Cell cell = rows.get(i).get(keyColumn());
			if (cell != null && cell.codice().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The values of a new record (*INIT): each column its seeded default or "", the key column the
	 * next free code, see {@link #nextCode}.
	 */
	Map<String, String> newRecord() {
		Map<String, String> values = new LinkedHashMap<>();
		columns.forEach(c -> values.put(c.get("Code"), defaults.getOrDefault(c.get("Code"), "")));
		values.put(keyColumn(), nextCode(rows.stream().map(r -> r.get(keyColumn())).filter(Objects::nonNull).map(Cell::codice).toList()));
		return values;
	}

	/**
	 * The code after the highest one: the highest number among the codes made of a prefix and a
	 * number, plus one, with the same prefix and at least the same width (X03 gives X04, X09 X10,
	 * X99 X100); "1" when no code ends in a number.
	 */
	static String nextCode(List<String> codes) {
		Pattern pattern = Pattern.compile("(.*?)(\\d+)");
		String prefix = "";
		int width = 1;
		long highest = -1;
		for (String code : codes) {
			Matcher m = pattern.matcher(code);
			if (m.matches() && Long.parseLong(m.group(2)) > highest) {
				highest = Long.parseLong(m.group(2));
				prefix = m.group(1);
				width = m.group(2).length();
			}
		}
		return highest < 0 ? "1" : prefix + String.format("%0" + width + "d", highest + 1);
	}

	/**
	 * Checks values by column code against the columns: a blank value of a required column, or a
	 * value of an NR column that is not a number, is a problem. Names that are not columns are not
	 * checked.
	 *
	 * @return the problems by column code, in the order of the values; empty when there is none
	 */
	Map<String, String> problems(Map<String, String> values) {
		Map<String, String> problems = new LinkedHashMap<>();
		for (Map<String, String> column : columns) {
			String code = column.get("Code");
			String value = values.get(code);
			String label = column.getOrDefault("Text", code);
			if (value == null) {
				continue;
			}
			if (value.isBlank() && required.contains(code)) {
				problems.put(code, label + " is required");
			} else if (!value.isBlank() && column.getOrDefault("Ogg", "").startsWith("NR") && !isNumber(value)) {
				problems.put(code, label + " is not a number");
			}
		}
		return problems;
	}

	private static boolean isNumber(String value) {
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Writes values by column code into a row: a cell whose codice changes gets the new codice and
	 * loses its testo; a column the row lacks gets a new cell of the column's class (tipo the first
	 * two characters of Ogg, parametro the rest) holding the value or "". Names that are not
	 * columns are ignored.
	 *
	 * @param row the row to change, or null for a new one
	 * @return the row written
	 */
	Map<String, Cell> fill(Map<String, Cell> row, Map<String, String> values) {
		Map<String, Cell> target = row != null ? row : new LinkedHashMap<>();
		for (Map<String, String> column : columns) {
			String code = column.get("Code");
			String value = values.get(code);
			Cell old = target.get(code);
			if (old == null) {
				String ogg = column.getOrDefault("Ogg", "");
				target.put(code, new Cell(ogg.substring(0, Math.min(2, ogg.length())), ogg.length() > 2 ? ogg.substring(2) : "",
						value == null ? "" : value, null));
			} else if (value != null && !value.equals(old.codice())) {
				target.put(code, new Cell(old.tipo(), old.parametro(), value, null));
			}
		}
		return target;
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
