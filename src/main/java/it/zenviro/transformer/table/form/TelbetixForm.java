package it.zenviro.transformer.table.form;

import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An input form: its fields, what the server allows on it (insert, update, delete), the mode it
 * is in and the layouts its fields are shown in. Permissions start as false and are never null,
 * since callers test them unboxed; they are granted by the server's setup reply or by the DAO.
 * The form is in update mode when it is neither inserting nor deleting. Subclasses say where the
 * values come from: a row of a table, or nothing, for blank forms a reply fills.
 */
public abstract class TelbetixForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<InputField> inputFieldList = new ArrayList<>();
	/**
	 * The setters take Boolean and pass a null through; callers that unbox these need a non-null
	 * value.
	 */
	private Boolean insertEnabled = Boolean.FALSE;
	private Boolean updateEnabled = Boolean.FALSE;
	private Boolean deleteEnabled = Boolean.FALSE;
	/**
	 * Both mode flags may be true at once; nothing here keeps them exclusive, and update mode is
	 * then false.
	 */
	private boolean inInsertMode;
	private boolean inDeleteMode;
	private List<NodeLayout<InputFieldGroup>> layouts;
	private boolean alwaysUpdate;
	/**
	 * Starts as FALSE, unlike readOnly, so getInitRow is null only after setInitRow(null).
	 */
	private Boolean initRow = Boolean.FALSE;
	/**
	 * Null until set; only toString reads it here.
	 */
	private Boolean readOnly;
	private boolean multiFormat;

	/**
	 * The number of rows behind the form.
	 */
	public abstract int getRowCount();

	/**
	 * The server's reply the form was read from, for debugging; may be null.
	 */
	public abstract String getDebugInfo();

	/**
	 * The live list of the form's fields, in order.
	 */
	public List<InputField> getInputFieldList() {
		// Subclasses fill it in their constructors; changes through it change the form.
		return inputFieldList;
	}

	/**
	 * The first field with that name, or null when the form has none.
	 */
	public InputField getInputFieldByName(String name) {
		for (InputField field : inputFieldList) {
			// name must not be null; a field whose name is null never matches.
			if (name.equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	/**
	 * A new list of the fields that are not hidden (IO other than "H"), in order.
	 */
	public List<InputField> getVisibleInputFields() {
		// A field whose IO is null counts as visible.
		return inputFieldList.stream().filter(f -> !"H".equals(f.getIO())).collect(Collectors.toList());
	}

	public Boolean insertEnabled() {
		return insertEnabled;
	}

	public void setInsertEnabled(Boolean insertEnabled) {
		this.insertEnabled = insertEnabled;
	}

	public Boolean updateEnabled() {
		return updateEnabled;
	}

	public void setUpdateEnabled(Boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
	}

	public Boolean deleteEnabled() {
		return deleteEnabled;
	}

	public void setDeleteEnabled(Boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}

	public boolean isInInsertMode() {
		return inInsertMode;
	}

	public void setInInsertMode(boolean inInsertMode) {
		this.inInsertMode = inInsertMode;
	}

	public boolean isInDeleteMode() {
		return inDeleteMode;
	}

	public void setInDeleteMode(boolean inDeleteMode) {
		this.inDeleteMode = inDeleteMode;
	}

	/**
	 * True when the form is neither in insert nor in delete mode.
	 */
	public boolean isInUpdateMode() {
		// Derived, not stored: setting either mode flag ends update mode without a flag of its
		// own.
		return !inInsertMode && !inDeleteMode;
	}

	/**
	 * The layout trees of the form; null until one is set.
	 */
	public List<NodeLayout<InputFieldGroup>> getLayouts() {
		return layouts;
	}

	public void setLayouts(List<NodeLayout<InputFieldGroup>> layouts) {
		this.layouts = layouts;
	}

	/**
	 * Whether the server is called on check and submit even when no field changed.
	 */
	public boolean isAlwaysUpdate() {
		return alwaysUpdate;
	}

	public void setAlwaysUpdate(boolean alwaysUpdate) {
		this.alwaysUpdate = alwaysUpdate;
	}

	/**
	 * Whether *INIT runs for a new row; false unless set, and null only when set so (a blank form
	 * whose reply did not say).
	 */
	public Boolean getInitRow() {
		return initRow;
	}

	public void setInitRow(Boolean initRow) {
		this.initRow = initRow;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Whether the form spans several formats, so its page processes the whole naming container.
	 */
	public boolean isMultiFormat() {
		return multiFormat;
	}

	public void setMultiFormat(boolean multiFormat) {
		this.multiFormat = multiFormat;
	}

	/**
	 * The class name, the fields as NAME(value) and the flags, e.g.
	 * "TelbetixFormTable{fields=[A(1) B()], insert=true, update=false, delete=false, insertMode=true, ...}".
	 */
	@Override
	public String toString() {
		// A null value shows as "null", e.g. "A(null)".
		String fields = inputFieldList.stream().map(f -> f.getName() + "(" + f.getValue() + ")").collect(Collectors.joining(" "));
		return getClass().getSimpleName() + "{fields=[" + fields + "], insert=" + insertEnabled + ", update=" + updateEnabled
				+ ", delete=" + deleteEnabled + ", insertMode=" + inInsertMode + ", deleteMode=" + inDeleteMode
				+ ", alwaysUpdate=" + alwaysUpdate + ", initRow=" + initRow + ", readOnly=" + readOnly
				+ ", multiFormat=" + multiFormat + "}";
	}
}
