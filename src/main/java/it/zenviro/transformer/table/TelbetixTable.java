package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A table read from the server: ordered columns, rows keyed by column code, and the setup,
 * messages, variables and debug text that came with it. Each stored row also holds a "rowKey"
 * cell, an NR object whose code is the row's 1-based position when it was added.
 */
public interface TelbetixTable extends Serializable {

	/**
	 * The live, mutable list of rows; changes to it change the table.
	 */
	List<Map<String, TelbetixObject>> getRows();

	/**
	 * The columns in order.
	 */
	Collection<Column> getColumns();

	/**
	 * The live, mutable map of columns by code, in column order.
	 */
	Map<String, Column> getColumnsMap();

	/**
	 * The column the table holds under that code, or null when there is none.
	 */
	Column getColumnByName(String code);

	/**
	 * The column codes in order.
	 */
	List<String> getColumnNames();

	/**
	 * The columns that are not hidden, in order.
	 */
	List<Column> getVisibleColumns();

	/**
	 * The column just before the given one, or null for the first column or an unknown code.
	 */
	Column getPrevColumn(String code);

	/**
	 * The nearest column before the given one that is a G column, or null when there is none or
	 * the code is unknown.
	 */
	Column getPrevGColumn(String code);

	/**
	 * Completes the row with an empty cell for each column it lacks, appends it and sets its
	 * "rowKey" to its 1-based position. A table without columns keeps the row as given.
	 */
	void addRow(Map<String, TelbetixObject> row);

	/**
	 * Appends a row holding an empty cell of each column's class.
	 */
	void addEmptyRow();

	/**
	 * Right after addRow, the added row's rowKey equals this count, since rowKey is the 1-based
	 * position when added.
	 */
	int getRowCount();

	/**
	 * Sorts the rows in place, ascending by the cells of the given columns in turn; a missing
	 * cell sorts first and rows that compare equal keep their order.
	 */
	void sortBy(String... columnCodes);

	/**
	 * An NR object whose code is the sum of the column's cells over all rows; empty or missing
	 * cells count as zero.
	 */
	TelbetixObject sum(Column column);

	/**
	 * An NR object whose code is the number of rows whose cell for the column has a non-blank
	 * code.
	 */
	TelbetixObject count(Column column);

	/**
	 * An NR object whose code is sum / count, at the scale of the sum with half-even rounding;
	 * with no counted cell it is zero at that scale.
	 */
	TelbetixObject avg(Column column);

	/**
	 * The raw reply or other debug text, or null.
	 */
	String getDebugInfo();

	/**
	 * The server's messages, or null when none came.
	 */
	List<TelbeTixMessage> getMessages();

	/**
	 * The setup that came with the table, or null.
	 */
	Setup getSetup();

	/**
	 * The popup that came with the table, or null.
	 */
	UIPopup getUIPopup();

	/**
	 * The variable assignments that came with the table, as an assignment list
	 * ({@code NAME(VALUE) NAME2(VALUE2)}), or null.
	 */
	String getVariables();

	/**
	 * The columns and rows as XML, without an XML declaration and without whitespace between
	 * elements (indented here for reading). The same form is read back from the server's table
	 * replies:
	 *
	 * <pre>
	 * &lt;UiTelbetix&gt;
	 *   &lt;Griglia&gt;
	 *     &lt;Colonna Code="A" Text="Amount" Ogg="NR" Lun="10;2" IO="O" Fill="" Formula=""/&gt;
	 *     ...
	 *   &lt;/Griglia&gt;
	 *   &lt;Righe&gt;
	 *     &lt;Riga&gt;
	 *       &lt;Cella Code="A" Tipo="NR" Parametro="" Codice="-12.5" Testo=""/&gt;
	 *       ...
	 *     &lt;/Riga&gt;
	 *     ...
	 *   &lt;/Righe&gt;
	 * &lt;/UiTelbetix&gt;
	 * </pre>
	 *
	 * Colonna carries the column's members (Ogg as tipo followed by parametro, e.g. "D8*YYMD");
	 * Cella carries the column code of the cell and the object's class, code and text. An
	 * attribute whose value is null is left out, and values are XML-escaped. Cells follow the
	 * row's own order; the "rowKey" cell is not written, since the reader numbers rows again.
	 */
	String getGrid();
}
