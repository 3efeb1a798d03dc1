package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

/**
 * Runs an input panel's *INIT FUN and applies the answer (see {@link FUNToInputPanel}): mainly the
 * values of the new record.
 */
public class FUNToInputPanelInit extends FUNToInputPanel {

	/**
	 * @throws it.zenviro.transformer.ConversionException when the answer cannot be read
	 */
	public InputPanelResponse transform(String fun, TelbetixForm form) {
		// Listed fields take the answer's values; fields the answer leaves out keep what they
		// held.
		return run(fun, form);
	}
}
