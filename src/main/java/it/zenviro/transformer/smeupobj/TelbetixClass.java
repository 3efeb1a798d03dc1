package it.zenviro.transformer.smeupobj;

import java.io.Serializable;
import java.util.Objects;

/**
 * The class of an object: its type (tipo) and parameter (parametro), for example "NR" and "" for
 * a number or "J4" and "IMG" for an image. Neither part is ever null: a null argument is stored
 * as "". Two classes are equal when type and parameter are equal.
 */
public class TelbetixClass implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start as "" and every setter maps null to "", so equals and hashCode never meet
	 * null.
	 */
	private String tipo = "";

	private String parametro = "";

	/**
	 * Creates the empty class, with type and parameter both "".
	 */
	public TelbetixClass() {
		super();
	}

	public TelbetixClass(String tipo, String parametro) {
		// Going through the setters applies the null-to-"" rule in the constructor as well.
		setTipo(tipo);
		setParametro(parametro);
	}

	public String getTipo() {
		return tipo;
	}

	/**
	 * A null type is stored as "".
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo == null ? "" : tipo;
	}

	public String getParametro() {
		return parametro;
	}

	/**
	 * A null parameter is stored as "".
	 */
	public void setParametro(String parametro) {
		this.parametro = parametro == null ? "" : parametro;
	}

	/**
	 * "tipo;parametro", for example "J4;IMG"; the empty class gives ";".
	 */
	public String getCanonicalForm() {
		return tipo + ";" + parametro;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelbetixClass)) {
			return false;
		}
		TelbetixClass other = (TelbetixClass) obj;
		// Comparison is case sensitive: "nr" and "NR" are different classes.
		return tipo.equals(other.tipo) && parametro.equals(other.parametro);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals compares, keeping the two consistent.
		return Objects.hash(tipo, parametro);
	}

	/**
	 * The canonical form, "tipo;parametro".
	 */
	@Override
	public String toString() {
		return getCanonicalForm();
	}
}
