package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

/**
 * Runs an input panel's *SETUP FUN and applies the answer (see {@link FUNToInputPanel}): the
 * form's permissions, modes, init-row flag and the fields' attributes.
 */
public class FUNToInputPanelSetup extends FUNToInputPanel {

	/**
	 * @throws it.zenviro.transformer.ConversionException when the answer cannot be read
	 */
	public InputPanelResponse transform(String fun, TelbetixForm form) {
		// Attributes the answer leaves out keep their current values, so a partial setup changes
		// only what it names.
		return run(fun, form);
	}
}
