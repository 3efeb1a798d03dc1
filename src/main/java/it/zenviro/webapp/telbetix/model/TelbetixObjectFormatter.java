package it.zenviro.webapp.telbetix.model;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.math.BigDecimal;

/**
 * Gives the display text of an object's value.
 */
public class TelbetixObjectFormatter {

	/**
	 * The object's code; a number is shown without trailing zeros ("12.50" gives "12.5", "3.00"
	 * gives "3"). A number whose code is empty or not a number keeps its code, so an empty code
	 * gives "". Never null.
	 */
	public String format(TelbetixObject telbetixObject) {
		String codice = telbetixObject.getCodice();
		if (telbetixObject.isNumber()) {
			try {
				// toPlainString avoids the exponent that stripping leaves: "100.00" gives "100",
				// not "1E+2"; blanks around the code are ignored.
				return new BigDecimal(codice.trim()).stripTrailingZeros().toPlainString();
			} catch (NumberFormatException e) {
				return codice;
			}
		}
		return codice;
	}

	/**
	 * True when the object's numeric value is below zero; an empty or unparsable code counts as
	 * zero and gives false.
	 */
	public static boolean isNegative(TelbetixObject telbetixObject) {
		return telbetixObject.asNumber().signum() < 0;
	}
}
