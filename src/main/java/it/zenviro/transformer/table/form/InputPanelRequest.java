package it.zenviro.transformer.table.form;

import it.zenviro.transformer.smeupobj.input.InputField;

import java.util.List;

/**
 * A change of a form sent to its update service: the operation ("I" insert, "A" delete, "V"
 * update), the row index and the fields before the change (all of them, with their old values)
 * and after it (only the modified ones). The lists are null until set.
 */
public class InputPanelRequest {

	/**
	 * Null until set; nothing here limits it to the three codes.
	 */
	private String operation;
	/**
	 * 0 until set; not checked against the number of rows.
	 */
	private int index;
	private List<InputField> before;
	private List<InputField> after;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<InputField> getBefore() {
		return before;
	}

	public void setBefore(List<InputField> before) {
		this.before = before;
	}

	public List<InputField> getAfter() {
		return after;
	}

	public void setAfter(List<InputField> after) {
		this.after = after;
	}
}
