package it.zenviro.comp.button;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * A button a view shows, such as a popup's J1;KEY entry or an input panel's insert and delete
 * actions: the object it stands for, its class and code, its description, exec, style classes
 * and icon.
 */
public class Button {

	/**
	 * Every field starts null, and the setters store what they get with no checks, so a button may
	 * be partly filled.
	 */
	private TelbetixObject telbetixObject;
	private String tipo;
	private String parametro;
	private String desc;
	private String codice;
	private String exec;
	private String styleClasses;
	private String icon;

	/**
	 * @return the object the button was built from, or null for a button built from its parts
	 */
	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	/**
	 * Setting the object does not fill tipo, codice or desc; those keep what was set on them.
	 */
	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getParametro() {
		return parametro;
	}

	public void setParametro(String parametro) {
		this.parametro = parametro;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc the text shown, or a label key such as "LAB.0200"
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	public String getStyleClasses() {
		return styleClasses;
	}

	/**
	 * @param styleClasses CSS classes separated by blanks
	 */
	public void setStyleClasses(String styleClasses) {
		// Several classes are joined with single blanks, e.g. "big red"; one class goes in as is.
		this.styleClasses = styleClasses;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
