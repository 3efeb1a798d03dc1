package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.form.TelbetixForm;

/**
 * A blank form held in memory, with no table behind it: the caller adds its fields and a server
 * reply fills them. It has no rows and no debug info. Its init-row flag starts as null rather than
 * false, so a reader can tell whether the reply stated it.
 */
public class FormPlaceHolder extends TelbetixForm {

	private static final long serialVersionUID = 1L;

	public FormPlaceHolder() {
		// This replaces the superclass's starting init-row value with null. A reply's InitRow then
		// turns it into true or false.
		setInitRow(null);
	}

	/**
	 * Always 0: no table stands behind the form.
	 */
	@Override
	public int getRowCount() {
		// Callers that loop over rows see none.
		return 0;
	}

	/**
	 * Always null: the form was not read from a reply.
	 */
	@Override
	public String getDebugInfo() {
		return null;
	}
}
