package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The plain table: columns in an ordered map, rows in a list. Setup, messages, popup, variables
 * and debug info stay null until a reader sets them.
 */
public class TelbetixTableImpl implements TelbetixTable {

	private static final long serialVersionUID = 1L;

	private static final String ROW_KEY = "rowKey";

	/**
	 * Keyed by column code; the insertion order is the column order that getColumns, the
	 * previous-column lookups and the grid follow.
	 */
	private final LinkedHashMap<String, Column> columns = new LinkedHashMap<>();
	private final ArrayList<Map<String, TelbetixObject>> rows = new ArrayList<>();
	/*
	 * Package-private, with no setters, so that the reply reader of this package
	 * (FUNToTelbetixTable) can fill them.
	 */
	Setup setup;
	List<TelbeTixMessage> messages;
	UIPopup uiPopup;
	String variables;
	String debugInfo;

	public TelbetixTableImpl() {
	}

	@Override
	public List<Map<String, TelbetixObject>> getRows() {
		// The live list: rows added or reordered through it skip addRow, so they get no filled
		// cells, no formula values and no rowKey.
		return rows;
	}

	@Override
	public Collection<Column> getColumns() {
		return columns.values();
	}

	@Override
	public Map<String, Column> getColumnsMap() {
		return columns;
	}

	@Override
	public Column getColumnByName(String code) {
		return columns.get(code);
	}

	@Override
	public List<String> getColumnNames() {
		// A new list, so changing it leaves the columns alone.
		return new ArrayList<>(columns.keySet());
	}

	@Override
	public List<Column> getVisibleColumns() {
		return columns.values().stream().filter(c -> !c.isHidden()).collect(Collectors.toList());
	}

	/**
	 * The column just before code in column order; null when code is the first column or names
	 * none.
	 */
	@Override
	public Column getPrevColumn(String code) {
		Column prev = null;
		for (Map.Entry<String, Column> e : columns.entrySet()) {
			if (e.getKey().equals(code)) {
				return prev;
			}
			prev = e.getValue();
		}
		return null;
	}

	/**
	 * The nearest G column before code, never code's own; null when none precedes it or code names
	 * no column.
	 */
	@Override
	public Column getPrevGColumn(String code) {
		Column prevG = null;
		for (Map.Entry<String, Column> e : columns.entrySet()) {
			if (e.getKey().equals(code)) {
				return prevG;
			}
			if (e.getValue().isGColumn()) {
				prevG = e.getValue();
			}
		}
		return null;
	}

	/**
	 * The row itself is stored, so later changes to the map show in the table; an earlier rowKey
	 * is replaced. The cells of the formula columns are computed from the row's other cells.
	 */
	@Override
	public void addRow(Map<String, TelbetixObject> row) {
		// Missing cells are filled before the formulas run, so every formula sees a cell for each
		// column.
		TelbetixTableUtils.resolveRow(getColumns(), row);
		TelbetixTableUtils.addListenerIfRequired(getColumns(), row);
		rows.add(row);
		// Put after rows.add so the count includes this row: the first row gets "NR;;1", the third
		// "NR;;3".
		row.put(ROW_KEY, new TelbetixObject("NR;;" + getRowCount()));
	}

	@Override
	public void addEmptyRow() {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		getColumns().forEach(c -> row.put(c.getCode(), new TelbetixObject(c.getCanonicalForm() + ";")));
		addRow(row);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * The sort is stable; codes that name no cell of a row compare that row first. The rowKey
	 * cells are not renumbered.
	 */
	@Override
	public void sortBy(String... columnCodes) {
		// A neutral start to chain onto; with no codes every pair compares equal and the order
		// stays as it was.
		Comparator<Map<String, TelbetixObject>> comparator = (a, b) -> 0;
		for (String code : columnCodes) {
			comparator = comparator.thenComparing(r -> r.get(code),
					Comparator.nullsFirst(TelbetixObject::compareTo));
		}
		rows.sort(comparator);
	}

	@Override
	public TelbetixObject sum(Column column) {
		// Rows without a cell for the column are skipped; the sum starts at 0, so a table with no
		// rows gives 0.
		BigDecimal sum = rows.stream().map(r -> r.get(column.getCode())).filter(Objects::nonNull)
				.map(TelbetixObject::asNumber).reduce(BigDecimal.ZERO, BigDecimal::add);
		TelbetixObject result = new TelbetixObject("NR;;");
		result.setCodiceFromNumber(sum);
		return result;
	}

	@Override
	public TelbetixObject count(Column column) {
		// Only cells with a non-blank code count, so avg divides by these, not by the row count.
		long count = rows.stream().map(r -> r.get(column.getCode()))
				.filter(o -> o != null && !o.getCodice().isBlank()).count();
		return new TelbetixObject("NR;;" + count);
	}

	/**
	 * For example a sum of 10.00 over 3 counted cells gives 3.33.
	 */
	@Override
	public TelbetixObject avg(Column column) {
		TelbetixObject sum = sum(column);
		BigDecimal count = count(column).asNumber();
		int scale = sum.getMinimumScale();
		TelbetixObject result = new TelbetixObject("NR;;");
		// No counted cells gives zero at the sum's scale instead of a division by zero.
		result.setCodiceFromNumber(count.signum() == 0 ? BigDecimal.ZERO.setScale(scale)
				: sum.asNumber().divide(count, scale, RoundingMode.HALF_EVEN));
		return result;
	}

	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	@Override
	public Setup getSetup() {
		return setup;
	}

	@Override
	public UIPopup getUIPopup() {
		return uiPopup;
	}

	@Override
	public String getVariables() {
		return variables;
	}

	/**
	 * Written with a StAX writer, which escapes the values. A failure of the writer is rethrown
	 * as IllegalStateException.
	 */
	@Override
	public String getGrid() {
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			w.writeStartElement("UiTelbetix");
			w.writeStartElement("Griglia");
			for (Column c : getColumns()) {
				w.writeEmptyElement("Colonna");
				writeAttribute(w, "Code", c.getCode());
				writeAttribute(w, "Text", c.getText());
				writeAttribute(w, "Ogg", c.getOgg());
				writeAttribute(w, "Lun", c.getLun());
				writeAttribute(w, "IO", c.IO);
				writeAttribute(w, "Fill", c.getFill());
				writeAttribute(w, "Formula", c.getFormula());
			}
			w.writeEndElement();
			w.writeStartElement("Righe");
			for (Map<String, TelbetixObject> row : getRows()) {
				w.writeStartElement("Riga");
				for (Map.Entry<String, TelbetixObject> cell : row.entrySet()) {
					// The rowKey cell is kept out of the grid.
					if (!ROW_KEY.equals(cell.getKey())) {
						w.writeEmptyElement("Cella");
						writeAttribute(w, "Code", cell.getKey());
						writeAttribute(w, "Tipo", cell.getValue().getTipo());
						writeAttribute(w, "Parametro", cell.getValue().getParametro());
						writeAttribute(w, "Codice", cell.getValue().getCodice());
						writeAttribute(w, "Testo", cell.getValue().getTesto());
					}
				}
				w.writeEndElement();
			}
			w.writeEndElement();
			w.writeEndElement();
			w.close();
		} catch (XMLStreamException e) {
			throw new IllegalStateException("Cannot write the table grid", e);
		}
		return out.toString();
	}

	private static void writeAttribute(XMLStreamWriter w, String name, String value) throws XMLStreamException {
		// A null value leaves the attribute out rather than writing it empty.
		if (value != null) {
			w.writeAttribute(name, value);
		}
	}
}
