package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.VariableAssignment;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A field of a table form: the cell of one column in one row of the table. The field's name is
 * the column code, so setting another name binds it to another column of the same row. Its value
 * and object are that cell, read from the table on each call, so the row may be added after the
 * field is made (a form built on an empty table, filled by a new row); without the row they are
 * null, and setTelbetixObject has no effect. The old value is never null. The attributes the
 * server sends are held as in a placeholder, plus the graphic component and the extension; a
 * hidden column gives a hidden field and the label falls back to the column's text. Of the
 * field-type flags isNumber and isGraphicImage are told from the column's class, isDisabled from
 * the IO, and the others from the graphic component, as a Fld tells them from its field type; a
 * field without one is a text field. Two table fields are equal when their names are.
 */
public class InputFieldTelbetixTable extends InputFieldPlaceHolder {

	private static final long serialVersionUID = 1L;

	private final TelbetixTable table;
	private final int index;
	private String graphComp;
	private String extension;

	/**
	 * Binds the field to the cell of a column in a row. The old value is the cell's code when the
	 * row exists, otherwise "" (a new record).
	 *
	 * @param table the table holding the cell
	 * @param index the row's position in the table
	 * @param name the code of a column of the table
	 */
	public InputFieldTelbetixTable(TelbetixTable table, int index, String name) {
		// The table and index must be set before setName, and the name before setOldValue, because
		// getValue finds the cell through all three.
		this.table = table;
		this.index = index;
		setName(name);
		// When no row exists yet, getValue gives null and setOldValue stores "", so a later row
		// makes any non-empty value count as modified.
		setOldValue(getValue());
		// The name must be a column of the table: getColumnByName gives null for an unknown code,
		// and this line then throws NullPointerException. getTesto, isNumber and isGraphicImage
		// rely on the same rule.
		setIO(table.getColumnByName(name).isHidden() ? "H" : null);
	}

	/**
	 * The position of the field's row in its table.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * The cell's code; null when the row or its cell is missing.
	 */
	@Override
	public String getValue() {
		TelbetixObject cell = getTelbetixObject();
		return cell == null ? null : cell.getCodice();
	}

	/**
	 * Writes the code of the cell, which stays the same object (its class, text and exec are
	 * kept); null is written as "". Does nothing while the row or its cell is missing, as a Fld
	 * does without an object.
	 */
	@Override
	public void setValue(String value) {
		TelbetixObject cell = getTelbetixObject();
		if (cell != null) {
			cell.setCodice(value);
		}
	}

	/**
	 * Null is stored as "".
	 */
	@Override
	public void setOldValue(String oldValue) {
		super.setOldValue(oldValue == null ? "" : oldValue);
	}

	/**
	 * True when the value differs from the old value; a field without its row is not modified.
	 */
	@Override
	public boolean isModified() {
		// The null test comes first, so a field without its row never reports a change, whatever
		// its old value.
		return getValue() != null && super.isModified();
	}

	@Override
	public String getGraphComp() {
		return graphComp;
	}

	public void setGraphComp(String graphComp) {
		this.graphComp = graphComp;
	}

	/**
	 * The label set by the server, or else the column's text.
	 */
	@Override
	public String getTesto() {
		String testo = super.getTesto();
		return testo != null ? testo : table.getColumnByName(getName()).getText();
	}

	/**
	 * The cell of the field's column in its row; null when the row or its cell is missing.
	 */
	@Override
	public TelbetixObject getTelbetixObject() {
		List<Map<String, TelbetixObject>> rows = table.getRows();
		// A negative or too large index gives null rather than an exception. A row without this
		// column's cell also gives null, from the map.
		return index >= 0 && index < rows.size() ? rows.get(index).get(getName()) : null;
	}

	/**
	 * True when the extension names the configurator's service (a non-blank "CfmInpGes"), so the
	 * "Cfm" attributes drive the field's configurator.
	 */
	@Override
	public boolean isSelectManyConfig() {
		return !getExtAttributeByName("CfmInpGes").isBlank();
	}

	/**
	 * The extension text, an assignment list such as "EsoAtt(NOTE) EsoT1(CN)"; null when none.
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * The value the extension assigns to the attribute; "" when the field has no extension or the
	 * extension does not name the attribute.
	 */
	@Override
	public String getExtAttributeByName(String attribute) {
		if (extension == null) {
			return "";
		}
		// The extension is compiled again on each call, so a later setExtension takes effect at
		// once.
		VariableAssignment va = AssigmentExecutor.compile(extension).getAssignment(attribute);
		return va == null ? "" : va.getVariableValue().getValue();
	}

	/**
	 * As for a Fld: the extension's non-blank value under comp+attribute, or else the component
	 * default from {@link Defaults}, which may be null.
	 */
	@Override
	public String getExtAttributeByName(String comp, String attribute) {
		String extVal = getExtAttributeByName(comp + attribute);
		// Blank counts as absent, so "EsoAtt()" falls back to the default just as a missing
		// "EsoAtt" does. For example, comp "Eso" with attribute "Att" reads "EsoAtt", and
		// "EsoAtt(NOTE)" gives "NOTE".
		return extVal == null || extVal.isBlank() ? super.getExtAttributeByName(comp, attribute) : extVal;
	}

	/**
	 * True when the field has a ComboFun: running it gives the combo's values with their texts,
	 * so the field needs no decoding.
	 */
	@Override
	public boolean isLoadComboValues() {
		String comboFun = getComboFun();
		return comboFun != null && !comboFun.isBlank();
	}

	@Override
	public boolean isTextField() {
		// A null component counts as a text field, so a field the setup never completed still has
		// a field type.
		return graphComp == null || "Itx".equalsIgnoreCase(graphComp);
	}

	/**
	 * Case-sensitive, as for a Fld.
	 */
	@Override
	public boolean isCombo() {
		return "Cmb".equals(graphComp);
	}

	@Override
	public boolean isAutocomplete() {
		return "Acp".equalsIgnoreCase(graphComp);
	}

	@Override
	public boolean isSearch() {
		return "Src".equalsIgnoreCase(graphComp);
	}

	@Override
	public boolean isRating() {
		return "Rtg".equalsIgnoreCase(graphComp);
	}

	@Override
	public boolean isMemo() {
		return "Mem".equalsIgnoreCase(graphComp);
	}

	/**
	 * True when the field is output only (IO "O"), so it shows its value without editing it.
	 */
	@Override
	public boolean isDisabled() {
		return "O".equals(getIO());
	}

	/**
	 * True when the column's class is a number (NR).
	 */
	@Override
	public boolean isNumber() {
		return table.getColumnByName(getName()).isNumber();
	}

	/**
	 * True when the column's class is an image (J4;IMG or J4;ICO).
	 */
	@Override
	public boolean isGraphicImage() {
		return table.getColumnByName(getName()).getColumnObject().isImage();
	}

	@Override
	public boolean equals(Object obj) {
		// Table and index are left out, so the fields of one column in different rows are equal.
		// hashCode follows the same rule.
		return obj instanceof InputFieldTelbetixTable other && Objects.equals(getName(), other.getName());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName());
	}
}
