package it.zenviro.transformer.smeupobj.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a layout leaf of an input form: the fields shown together, with how many go in
 * each column and where the group's labels are placed.
 */
public class InputFieldGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list is final and handed out as is; callers fill the group by adding to it.
	 */
	private final List<InputField> fields = new ArrayList<>();
	/**
	 * This is kept as the text given, not parsed into a number. Position is kept the same way.
	 */
	private String fieldsPerCol;
	private String position;

	/**
	 * The live list of the group's fields, empty at first.
	 */
	public List<InputField> getFields() {
		return fields;
	}

	public void setFieldsPerCol(String fieldsPerCol) {
		this.fieldsPerCol = fieldsPerCol;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
