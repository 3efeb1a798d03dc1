package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

/**
 * Runs an input panel's *UPDATE FUN (or a submit object's) and applies the answer (see
 * {@link FUNToInputPanel}): whether the server accepted the change, its messages and the fields'
 * messages.
 */
public class FUNToInputPanelUpdate extends FUNToInputPanel {

	/**
	 * @param context the panel or matrix the form belongs to; the answer is applied to the form
	 *        alone
	 * @throws it.zenviro.transformer.ConversionException when the answer cannot be read
	 */
	public InputPanelResponse transform(String fun, TelbetixForm form, InputDataContext context) {
		// The update flag keeps a new response's value unless Form carries Accepted. A listed
		// field without Message loses its old message.
		return run(fun, form);
	}
}
