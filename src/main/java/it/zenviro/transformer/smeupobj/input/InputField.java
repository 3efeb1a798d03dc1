package it.zenviro.transformer.smeupobj.input;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.List;

/**
 * A field of an input form: its name, its current and loaded values, the object behind it and the
 * attributes the server sends for it (IO, use, mandatory flag, check, combo, auto-enter, message).
 * The field components (Fld), the placeholders used for requests and replies and the wrappers of
 * the configurators all implement it.
 */
public interface InputField extends Serializable {

	/**
	 * Answers and layout sections look the field up in the form by this name.
	 */
	String getName();

	void setName(String name);

	/**
	 * The current value, the code the field shows; setting null clears it.
	 */
	String getValue();

	void setValue(String value);

	/**
	 * The value as loaded or last accepted by the server, the base for {@link #isModified()}.
	 */
	String getOldValue();

	void setOldValue(String oldValue);

	/**
	 * Whether a change of this field runs the server check at once; null when the server did not
	 * say.
	 */
	Boolean getAutoEnter();

	void setAutoEnter(Boolean autoEnter);

	/**
	 * True when the value differs from the old value.
	 */
	boolean isModified();

	/**
	 * Null when the field has no message; the answer reader sets null to clear one.
	 */
	TelbeTixMessage getMessage();

	void setMessage(TelbeTixMessage message);

	/**
	 * The graphic component the field is shown with, e.g. "Eso" for a field whose text is kept in
	 * extended parameters.
	 */
	String getGraphComp();

	/**
	 * The input/output mode; "H" means hidden.
	 */
	String getIO();

	void setIO(String io);

	/**
	 * The field's label.
	 */
	String getTesto();

	/**
	 * The object behind the field; may be null.
	 */
	TelbetixObject getTelbetixObject();

	/**
	 * For a JL object, the object whose type is the first two characters of the parameter and
	 * whose parameter is the rest, with the same code and text.
	 */
	TelbetixObject getTelbetixObjectFromJL();

	/**
	 * One object per non-empty piece of the code split on ";".
	 */
	List<TelbetixObject> getTelbetixObjectList();

	/**
	 * True when the field's object is a list object (type JL).
	 */
	boolean isJLTelbetixObject();

	/**
	 * True when the "Cfm" extension attributes drive the field's configurator.
	 */
	boolean isSelectManyConfig();

	/**
	 * The value of an attribute of the field's extension.
	 */
	String getExtAttributeByName(String attribute);

	/**
	 * The attribute of a component kind, e.g. "Cfm" and "InpGes": the extension's value under the
	 * key comp+attribute, or the component default from {@link Defaults}.
	 */
	String getExtAttributeByName(String comp, String attribute);

	/**
	 * True when the field's code can be decoded into a text by the server.
	 */
	boolean isFieldDecodeSupported();

	/**
	 * False for placeholders, whose combo values come only through setComboValues.
	 */
	boolean isLoadComboValues();

	String getComboFun();

	void setComboFun(String comboFun);

	/**
	 * May be null when none were set; the answer reader replaces this list only with a non-empty
	 * one.
	 */
	List<TelbetixObject> getComboValues();

	void setComboValues(List<TelbetixObject> comboValues);

	String getUseAs();

	void setUseAs(String useAs);

	/**
	 * This is kept as the raw attribute text, not turned into a boolean like auto-enter; Ctl,
	 * UseAs and IO are kept the same way.
	 */
	String getObb();

	void setObb(String obb);

	String getCtl();

	void setCtl(String ctl);

	/**
	 * The type checks below are all false for a placeholder, which has no field type.
	 */
	boolean isCombo();

	boolean isAutocomplete();

	boolean isTextField();

	boolean isDisabled();

	boolean isSearch();

	boolean isRating();

	boolean isNumber();

	boolean isProgressBar();

	boolean isGraphicImage();

	boolean isMemo();
}
