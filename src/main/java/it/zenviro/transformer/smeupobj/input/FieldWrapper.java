/*
 * Forwards each InputField member to one field fixed at construction and keeps no state of its own
 * besides that reference. Reads go to the wrapped field each time, so changes made directly on the
 * wrapped field show through the wrapper at once.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;

/**
 * Decorates an input field: every member is passed on to the wrapped field, so a subclass
 * overrides only what it shows differently (a configurator, for example, shows a summary as its
 * value). Changes made through the wrapper reach the wrapped field.
 */
public class FieldWrapper implements InputField {

	/**
	 * InputField extends Serializable, so serializing a wrapper also writes the wrapped field it
	 * holds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor does not check this reference, so a null here makes every member throw
	 * NullPointerException when first called.
	 */
	private final InputField wrapped;

	public FieldWrapper(InputField wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public String getName() {
		return wrapped.getName();
	}

	@Override
	public void setName(String name) {
		wrapped.setName(name);
	}

	@Override
	public String getValue() {
		return wrapped.getValue();
	}

	@Override
	public void setValue(String value) {
		// Stores into the wrapped field; a subclass that overrides getValue to show something else
		// does not change what is stored here.
		wrapped.setValue(value);
	}

	@Override
	public String getOldValue() {
		return wrapped.getOldValue();
	}

	@Override
	public void setOldValue(String oldValue) {
		wrapped.setOldValue(oldValue);
	}

	@Override
	public Boolean getAutoEnter() {
		return wrapped.getAutoEnter();
	}

	@Override
	public void setAutoEnter(Boolean autoEnter) {
		wrapped.setAutoEnter(autoEnter);
	}

	/**
	 * Asks the wrapped field instead of comparing this wrapper's getValue and getOldValue, so a
	 * subclass override of getValue leaves the modified check on the wrapped field's own values.
	 */
	@Override
	public boolean isModified() {
		return wrapped.isModified();
	}

	@Override
	public TelbeTixMessage getMessage() {
		return wrapped.getMessage();
	}

	@Override
	public void setMessage(TelbeTixMessage message) {
		wrapped.setMessage(message);
	}

	/**
	 * Read-only in the interface, so the wrapper has no matching setter to pass on.
	 */
	@Override
	public String getGraphComp() {
		return wrapped.getGraphComp();
	}

	@Override
	public String getIO() {
		return wrapped.getIO();
	}

	@Override
	public void setIO(String io) {
		wrapped.setIO(io);
	}

	@Override
	public String getTesto() {
		return wrapped.getTesto();
	}

	@Override
	public TelbetixObject getTelbetixObject() {
		return wrapped.getTelbetixObject();
	}

	@Override
	public TelbetixObject getTelbetixObjectFromJL() {
		return wrapped.getTelbetixObjectFromJL();
	}

	@Override
	public List<TelbetixObject> getTelbetixObjectList() {
		return wrapped.getTelbetixObjectList();
	}

	@Override
	public boolean isJLTelbetixObject() {
		return wrapped.isJLTelbetixObject();
	}

	@Override
	public boolean isSelectManyConfig() {
		return wrapped.isSelectManyConfig();
	}

	/**
	 * The two overloads are passed on separately: overriding one in a subclass leaves the other
	 * reaching the wrapped field.
	 */
	@Override
	public String getExtAttributeByName(String attribute) {
		return wrapped.getExtAttributeByName(attribute);
	}

	@Override
	public String getExtAttributeByName(String comp, String attribute) {
		return wrapped.getExtAttributeByName(comp, attribute);
	}

	@Override
	public boolean isFieldDecodeSupported() {
		return wrapped.isFieldDecodeSupported();
	}

	@Override
	public boolean isLoadComboValues() {
		return wrapped.isLoadComboValues();
	}

	@Override
	public String getComboFun() {
		return wrapped.getComboFun();
	}

	@Override
	public void setComboFun(String comboFun) {
		wrapped.setComboFun(comboFun);
	}

	/**
	 * Returns the wrapped field's own list reference, or its null; the wrapper makes no copy.
	 */
	@Override
	public List<TelbetixObject> getComboValues() {
		return wrapped.getComboValues();
	}

	@Override
	public void setComboValues(List<TelbetixObject> comboValues) {
		wrapped.setComboValues(comboValues);
	}

	@Override
	public String getUseAs() {
		return wrapped.getUseAs();
	}

	@Override
	public void setUseAs(String useAs) {
		wrapped.setUseAs(useAs);
	}

	@Override
	public String getObb() {
		return wrapped.getObb();
	}

	@Override
	public void setObb(String obb) {
		wrapped.setObb(obb);
	}

	@Override
	public String getCtl() {
		return wrapped.getCtl();
	}

	@Override
	public void setCtl(String ctl) {
		wrapped.setCtl(ctl);
	}

	/**
	 * Like the other type checks below, this answers for the wrapped field's type.
	 */
	@Override
	public boolean isCombo() {
		return wrapped.isCombo();
	}

	@Override
	public boolean isAutocomplete() {
		return wrapped.isAutocomplete();
	}

	@Override
	public boolean isTextField() {
		return wrapped.isTextField();
	}

	@Override
	public boolean isDisabled() {
		return wrapped.isDisabled();
	}

	@Override
	public boolean isSearch() {
		return wrapped.isSearch();
	}

	@Override
	public boolean isRating() {
		return wrapped.isRating();
	}

	@Override
	public boolean isNumber() {
		return wrapped.isNumber();
	}

	@Override
	public boolean isProgressBar() {
		return wrapped.isProgressBar();
	}

	@Override
	public boolean isGraphicImage() {
		return wrapped.isGraphicImage();
	}

	@Override
	public boolean isMemo() {
		return wrapped.isMemo();
	}
}
