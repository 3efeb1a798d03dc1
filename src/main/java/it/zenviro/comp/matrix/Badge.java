/*
 * Holds a badge's colour, text, position and icon, and turns the colour and position into CSS
 * classes.
 */
package it.zenviro.comp.matrix;

import it.zenviro.util.TelbetixUtils;

import java.io.Serializable;

public class Badge implements Serializable{

	private static final long serialVersionUID = 1L;

	private String col;

    private String txt;

    private String pos;

    private String icon;

	public String getCol() {
		return col;
	}

	/**
	 * With col "R" and pos "2" the result is the class TelbetixUtils gives for "cell-G-R" followed
	 * by " nav-counter-2". With only pos set, the result starts with a space. With neither set, it
	 * is "".
	 */
	public String getCssClass() {
		String cssClass = "";
		if (col != null) {
			cssClass = cssClass + TelbetixUtils.getSecureTelbetixStyleClass("cell-G-" + col);
		}
		if (pos != null) {
			cssClass = cssClass + " nav-counter-" + getPos();
		}
		return cssClass;
	}

	public String getIcon() {
		return icon;
	}

	public String getPos() {
		return pos;
	}

	public String getTxt() {
		return txt;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

}
