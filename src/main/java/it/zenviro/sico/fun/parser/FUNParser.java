package it.zenviro.sico.fun.parser;

import com.telbetix.interpreter.assignments.AssigmentExecutor;

/**
 * Parses FUN texts (see {@link FUN}) with the assignment-list grammar of {@link AssigmentExecutor}.
 */
public class FUNParser {

	/**
	 * Parses a FUN. Text outside the NAME(VALUE) items is dropped, and an unmatched ")" ends the
	 * parse; nothing is thrown for such text.
	 *
	 * @param fun the FUN text, not null
	 * @return the parsed FUN
	 */
	public FUN parse(String fun) {
		return new FUN(AssigmentExecutor.compile(fun));
	}

	/**
	 * Adds KEY(value) at the end of the SS part of a FUN, separated by a blank from what SS already
	 * holds; an absent SS is created at the end of the FUN. A key already in SS is not replaced, the
	 * new one is added after it.
	 *
	 * @param fun the FUN text
	 * @param key the setup key, e.g. "ID"
	 * @param value its value, "" for an empty one
	 * @return the rebuilt FUN text
	 */
	public static String addToSetupSetup(String fun, String key, String value) {
		// Parsing drops text outside the items, so the result may differ from the input beyond SS.
		FUN f = new FUNParser().parse(fun);
		String ss = f.getSetupSetup();
		String added = key + "(" + value + ")";
		// A blank SS is replaced, not joined, so no leading blank appears: SS() with key ID and
		// value 1 gives SS(ID(1)).
		f.setSetupSetup(ss == null || ss.isBlank() ? added : ss + " " + added);
		return f.toString();
	}
}
