package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.layout.LayoutContentTransformer;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.List;
import java.util.Map;

/**
 * Makes the field group of a layout section of an input form: the form's own fields (the same
 * instances) named by the Nam of the section's fields, in order. A name the form lacks, or a field
 * without Nam, is skipped; a section without fields gives an empty group.
 */
public class InputFieldGroupFormTransformer implements LayoutContentTransformer<InputFieldGroup> {

	private final TelbetixForm form;

	/**
	 * @param form the form whose fields the groups hold; read when each section is transformed
	 */
	public InputFieldGroupFormTransformer(TelbetixForm form) {
		this.form = form;
	}

	@Override
	public InputFieldGroup transform(List<Map<String, String>> fields) {
		InputFieldGroup group = new InputFieldGroup();
		// Order follows the section's fields. A name listed twice adds the same instance twice.
		for (Map<String, String> field : fields) {
			String name = field.get("Nam");
			// The form's own instance goes in the group, so changes made through the group reach
			// the form.
			InputField inputField = name == null ? null : form.getInputFieldByName(name);
			if (inputField != null) {
				group.getFields().add(inputField);
			}
		}
		return group;
	}
}
