package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.LinkedList;
import java.util.List;

/**
 * The list-object (JL) rules the data-only fields share (placeholders and table fields), as Fld
 * applies them to its own object. A JL object carries the class of its items in its parameter:
 * the first two characters are the type and the rest the parameter, e.g. "ARxyz".
 */
final class JLObjects {

	private JLObjects() {
	}

	/**
	 * For a JL object whose parameter has more than two characters, e.g. "ARxyz", type "AR" and
	 * parameter "xyz" (a two-character parameter gives that type and keeps the parameter whole);
	 * otherwise the object's own class. Code and text are the object's. A null object throws
	 * NullPointerException.
	 */
	static TelbetixObject fromJL(TelbetixObject object) {
		String parametro = object.getParametro();
		boolean jl = object.isJLTelbetixObject();
		TelbetixObject so = new TelbetixObject();
		// Both parts test jl, so a non-JL object keeps its own tipo and parametro. A JL parametro
		// of one character falls back to the object's tipo.
		so.setTelbetixClass(new TelbetixClass(jl && parametro.length() > 1 ? parametro.substring(0, 2) : object.getTipo(),
				jl && parametro.length() > 2 ? parametro.substring(2) : parametro));
		so.setCodice(object.getCodice());
		so.setTesto(object.getTesto());
		return so;
	}

	/**
	 * Splits the object's code on ";" and drops empty pieces, so "A;;B;" gives two objects of the
	 * object's class, or of the class built from JL for a JL object. A null object throws
	 * NullPointerException.
	 */
	static List<TelbetixObject> list(TelbetixObject object) {
		List<TelbetixObject> objList = new LinkedList<>();
		TelbetixObject multicodeObject = object.isJLTelbetixObject() ? fromJL(object) : object;
		// String.split drops only trailing empty pieces: "A;;B;" splits to "A", "" and "B", and
		// the check then drops the middle "". An empty code gives an empty list.
		for (String code : multicodeObject.getCodice().split(";")) {
			if (!code.isEmpty()) {
				// Each new object takes only the class and one code, not the text.
				objList.add(new TelbetixObject(multicodeObject.getTipo(), multicodeObject.getParametro(), code));
			}
		}
		return objList;
	}
}
