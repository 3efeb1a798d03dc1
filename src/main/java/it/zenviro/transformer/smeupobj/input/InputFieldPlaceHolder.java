package it.zenviro.transformer.smeupobj.input;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;
import java.util.Objects;

/**
 * A field that only holds data: the fields of the requests sent to the server, of the blank forms
 * its replies fill and of the configurator rows. Every attribute but auto-enter starts as null,
 * so a reader can tell the ones a reply set; auto-enter starts false, as for a field without it.
 * The value is kept apart from the object: setting one does not change the other. A placeholder has no field type and no extension, so the type checks are false.
 * Its logic reads the value, old value and object through their getters, so that
 * {@link InputFieldTelbetixTable} can bind them to a table cell.
 */
public class InputFieldPlaceHolder implements InputField {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String oldValue;
	private String testo;
	private String io;
	/**
	 * Boolean, so a caller can still set null to mean the reply did not say.
	 */
	private Boolean autoEnter = false;
	private TelbeTixMessage message;
	private TelbetixObject telbetixObject;
	private String comboFun;
	private List<TelbetixObject> comboValues;
	private String useAs;
	private String obb;
	private String ctl;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getOldValue() {
		return oldValue;
	}

	@Override
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	@Override
	public Boolean getAutoEnter() {
		return autoEnter;
	}

	@Override
	public void setAutoEnter(Boolean autoEnter) {
		this.autoEnter = autoEnter;
	}

	/**
	 * True when the value differs from the old value; two nulls are equal.
	 */
	@Override
	public boolean isModified() {
		// This goes through the getters, so a subclass binding them to a table cell is compared on
		// the cell's values. Value "A" with old value null is modified.
		return !Objects.equals(getValue(), getOldValue());
	}

	@Override
	public TelbeTixMessage getMessage() {
		return message;
	}

	@Override
	public void setMessage(TelbeTixMessage message) {
		this.message = message;
	}

	/**
	 * Always null: a placeholder is shown with no graphic component.
	 */
	@Override
	public String getGraphComp() {
		return null;
	}

	@Override
	public String getIO() {
		return io;
	}

	@Override
	public void setIO(String io) {
		this.io = io;
	}

	@Override
	public String getTesto() {
		return testo;
	}

	/**
	 * These setters are outside InputField: only code holding the placeholder type can set the
	 * label or object.
	 */
	public void setTesto(String testo) {
		this.testo = testo;
	}

	@Override
	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	/**
	 * As for a field: for a JL object whose parameter has more than two characters, e.g. "ARxyz",
	 * type "AR" and parameter "xyz"; otherwise the object's own class. Code and text are the
	 * object's. Throws NullPointerException when there is no object.
	 */
	@Override
	public TelbetixObject getTelbetixObjectFromJL() {
		return JLObjects.fromJL(getTelbetixObject());
	}

	/**
	 * Splits the object's code on ";" and drops empty pieces, so "A;;B;" gives two objects of the
	 * object's class, or of the class built from JL for a JL object. Throws NullPointerException
	 * when there is no object.
	 */
	@Override
	public List<TelbetixObject> getTelbetixObjectList() {
		return JLObjects.list(getTelbetixObject());
	}

	/**
	 * Throws NullPointerException when there is no object.
	 */
	@Override
	public boolean isJLTelbetixObject() {
		return getTelbetixObject().isJLTelbetixObject();
	}

	@Override
	public boolean isSelectManyConfig() {
		return false;
	}

	/**
	 * A placeholder has no extension, so this is always the empty string, as for a field without
	 * one.
	 */
	@Override
	public String getExtAttributeByName(String attribute) {
		return "";
	}

	/**
	 * With no extension to override it, the component default from {@link Defaults}, or null.
	 */
	@Override
	public String getExtAttributeByName(String comp, String attribute) {
		// get never returns null, so an unknown kind gives null instead of throwing. ("Cfm",
		// "InpGes") gives "LOA32_SE"; ("Itx", "Size") gives null.
		return Defaults.defaults().get(comp).get(attribute);
	}

	/**
	 * True when an object is set and its code can be decoded.
	 */
	@Override
	public boolean isFieldDecodeSupported() {
		TelbetixObject object = getTelbetixObject();
		// This checks for null first, unlike the JL methods above, which throw when there is no
		// object.
		return object != null && object.canBeDecoded();
	}

	@Override
	public boolean isLoadComboValues() {
		// False for every placeholder, whatever its combo function.
		return false;
	}

	@Override
	public String getComboFun() {
		return comboFun;
	}

	@Override
	public void setComboFun(String comboFun) {
		this.comboFun = comboFun;
	}

	@Override
	public List<TelbetixObject> getComboValues() {
		// Null until set; the answer reader sets it only with a non-empty list.
		return comboValues;
	}

	@Override
	public void setComboValues(List<TelbetixObject> comboValues) {
		// The list is stored as given, not copied, so later changes to it show here.
		this.comboValues = comboValues;
	}

	@Override
	public String getUseAs() {
		return useAs;
	}

	@Override
	public void setUseAs(String useAs) {
		this.useAs = useAs;
	}

	@Override
	public String getObb() {
		return obb;
	}

	@Override
	public void setObb(String obb) {
		this.obb = obb;
	}

	@Override
	public String getCtl() {
		return ctl;
	}

	@Override
	public void setCtl(String ctl) {
		this.ctl = ctl;
	}

	@Override
	public boolean isCombo() {
		return false;
	}

	@Override
	public boolean isAutocomplete() {
		return false;
	}

	@Override
	public boolean isTextField() {
		return false;
	}

	@Override
	public boolean isDisabled() {
		return false;
	}

	@Override
	public boolean isSearch() {
		return false;
	}

	@Override
	public boolean isRating() {
		return false;
	}

	@Override
	public boolean isNumber() {
		return false;
	}

	@Override
	public boolean isProgressBar() {
		return false;
	}

	@Override
	public boolean isGraphicImage() {
		return false;
	}

	@Override
	public boolean isMemo() {
		return false;
	}
}
