/*
 * One row of a multiple-configurator field: placeholder fields plus the row's index in the owning
 * list, which the owner renumbers after deletions.
 */
package it.zenviro.comp.inputpanel;

import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultipleConfiguratorRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<InputFieldPlaceHolder> fields;
	private int rowIndex;

	public MultipleConfiguratorRow(int rowIndex) {
		super();
		this.rowIndex = rowIndex;
		fields = new ArrayList<InputFieldPlaceHolder>();
	}

	public List<InputFieldPlaceHolder> getFields() {
		return fields;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public String getValue() {
		StringBuilder sb = new StringBuilder();
		fields.forEach(f -> sb.append(f.getName()).append("(").append(f.getValue()).append(") "));
		// Renders each field as name(value) separated by spaces, e.g. "A(1) B(2)"; trim removes
		// the trailing space, and an empty row gives "".
		return sb.toString().trim();
	}

	public void setFields(List<InputFieldPlaceHolder> fields) {
		this.fields = fields;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
