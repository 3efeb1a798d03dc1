package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.VariableAssignment;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A field of a table form: the cell of one column in one row of the table. The field's name is
 * the column code; its value and object are that cell, read from the table on each call, so the
 * row may be added after the field is made (a form built on an empty table, filled by a new row).
 * Without the row, the value and the object are null. The attributes the server sends (IO,
 * mandatory flag, check, use, combo, auto-enter, label, graphic component, extension, message)
 * are held by the field; they start as null, but a hidden column gives a hidden field and the
 * label falls back to the column's text. Of the field-type flags isNumber and isGraphicImage are
 * told from the column's class and isDisabled from the IO; a column names no field type, so the
 * field is a text field and the other flags are false.
 * Two table fields are equal when their names are.
 */
public class InputFieldTelbetixTable implements InputField {

	private static final long serialVersionUID = 1L;

	private final TelbetixTable table;
	private final int index;
	private String name;
	private String oldValue;
	private String testo;
	private String io;
	private String obb;
	private String ctl;
	private String useAs;
	private String comboFun;
	private List<TelbetixObject> comboValues;
	private Boolean autoEnter;
	private TelbeTixMessage message;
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
		this.table = table;
		this.index = index;
		this.name = name;
		String value = getValue();
		this.oldValue = value == null ? "" : value;
		this.io = table.getColumnByName(name).isHidden() ? "H" : null;
	}

	/**
	 * The row the field is bound to, or null while the table has no row at its index.
	 */
	private Map<String, TelbetixObject> row() {
		List<Map<String, TelbetixObject>> rows = table.getRows();
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	/**
	 * The position of the field's row in its table.
	 */
	public int getIndex() {
		return index;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Binds the field to the cell of another column of the same row.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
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
	 * The value as loaded or last accepted; never null.
	 */
	@Override
	public String getOldValue() {
		return oldValue;
	}

	/**
	 * Null is stored as "".
	 */
	@Override
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue == null ? "" : oldValue;
	}

	@Override
	public Boolean getAutoEnter() {
		return autoEnter;
	}

	@Override
	public void setAutoEnter(Boolean autoEnter) {
		this.autoEnter = autoEnter;
	}

	/**
	 * True when the value differs from the old value; a field without its row is not modified.
	 */
	@Override
	public boolean isModified() {
		String value = getValue();
		return value != null && !value.equals(oldValue);
	}

	@Override
	public TelbeTixMessage getMessage() {
		return message;
	}

	@Override
	public void setMessage(TelbeTixMessage message) {
		this.message = message;
	}

	@Override
	public String getGraphComp() {
		return graphComp;
	}

	public void setGraphComp(String graphComp) {
		this.graphComp = graphComp;
	}

	@Override
	public String getIO() {
		return io;
	}

	@Override
	public void setIO(String io) {
		this.io = io;
	}

	/**
	 * The label set by the server, or else the column's text.
	 */
	@Override
	public String getTesto() {
		if (testo != null) {
			return testo;
		}
		return table.getColumnByName(name).getText();
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	/**
	 * The cell of the field's column in its row; null when the row or its cell is missing.
	 */
	@Override
	public TelbetixObject getTelbetixObject() {
		Map<String, TelbetixObject> row = row();
		return row == null ? null : row.get(name);
	}

	/**
	 * As for a Fld: for a JL cell, the object of the class its parameter names. Throws
	 * NullPointerException when the cell is missing.
	 */
	@Override
	public TelbetixObject getTelbetixObjectFromJL() {
		return JLObjects.fromJL(getTelbetixObject());
	}

	/**
	 * As for a Fld: the cell's code split on ";" without empty pieces, one object each. Throws
	 * NullPointerException when the cell is missing.
	 */
	@Override
	public List<TelbetixObject> getTelbetixObjectList() {
		return JLObjects.list(getTelbetixObject());
	}

	/**
	 * Throws NullPointerException when the cell is missing, as a Fld does without an object.
	 */
	@Override
	public boolean isJLTelbetixObject() {
		return getTelbetixObject().isJLTelbetixObject();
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
		return extVal == null || extVal.isBlank() ? Defaults.defaults().get(comp).get(attribute) : extVal;
	}

	/**
	 * True when the cell exists and its code can be decoded into a text.
	 */
	@Override
	public boolean isFieldDecodeSupported() {
		TelbetixObject cell = getTelbetixObject();
		return cell != null && cell.canBeDecoded();
	}

	/**
	 * True when the field has a ComboFun: running it gives the combo's values with their texts,
	 * so the field needs no decoding.
	 */
	@Override
	public boolean isLoadComboValues() {
		return comboFun != null && !comboFun.isBlank();
	}

	@Override
	public String getComboFun() {
		return comboFun;
	}

	@Override
	public void setComboFun(String comboFun) {
		this.comboFun = comboFun;
	}

	@Override
	public List<TelbetixObject> getComboValues() {
		return comboValues;
	}

	@Override
	public void setComboValues(List<TelbetixObject> comboValues) {
		this.comboValues = comboValues;
	}

	@Override
	public String getUseAs() {
		return useAs;
	}

	@Override
	public void setUseAs(String useAs) {
		this.useAs = useAs;
	}

	@Override
	public String getObb() {
		return obb;
	}

	@Override
	public void setObb(String obb) {
		this.obb = obb;
	}

	@Override
	public String getCtl() {
		return ctl;
	}

	@Override
	public void setCtl(String ctl) {
		this.ctl = ctl;
	}

	@Override
	public boolean isCombo() {
		return false;
	}

	@Override
	public boolean isAutocomplete() {
		return false;
	}

	/**
	 * True: a column names no other field type, so a table field is shown as a text field.
	 */
	@Override
	public boolean isTextField() {
		return true;
	}

	/**
	 * True when the field is output only (IO "O"), so it shows its value without editing it.
	 */
	@Override
	public boolean isDisabled() {
		return "O".equals(io);
	}

	@Override
	public boolean isSearch() {
		return false;
	}

	@Override
	public boolean isRating() {
		return false;
	}

	/**
	 * True when the column's class is a number (NR).
	 */
	@Override
	public boolean isNumber() {
		return table.getColumnByName(name).isNumber();
	}

	@Override
	public boolean isProgressBar() {
		return false;
	}

	/**
	 * True when the column's class is an image (J4;IMG or J4;ICO).
	 */
	@Override
	public boolean isGraphicImage() {
		return table.getColumnByName(name).getColumnObject().isImage();
	}

	@Override
	public boolean isMemo() {
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof InputFieldTelbetixTable other && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
