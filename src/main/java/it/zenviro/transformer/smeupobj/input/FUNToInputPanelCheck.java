package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

/**
 * Runs an input panel's *CHECK FUN and applies the answer (see {@link FUNToInputPanel}): mainly
 * the fields' values, as the server normalized them, and their messages.
 */
public class FUNToInputPanelCheck extends FUNToInputPanel {

	/**
	 * @param context the panel the form belongs to; the answer is applied to the form alone
	 * @throws it.zenviro.transformer.ConversionException when the answer cannot be read
	 */
	public InputPanelResponse transform(String fun, TelbetixForm form, InputDataContext context) {
		// The server's values replace what the listed fields held, whether or not the user changed
		// them.
		return run(fun, form);
	}
}
