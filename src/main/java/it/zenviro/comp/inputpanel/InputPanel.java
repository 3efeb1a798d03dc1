/*
 * Models an input panel backed by a TelbetixForm: most answers come from that form or from setup
 * attributes resolved under SetupKey.INP. The form must be set through setTelbetixForm before the
 * methods that dereference it are called. getActionButtons is the exception and returns null when
 * no form is set. The read-only setting decides both whether insert and delete buttons appear and
 * whether the submit button is shown. Visible fields are cached lazily, and the multi-configurator
 * fields and table cache are maps owned by the panel that callers fill in.
 */
package it.zenviro.comp.inputpanel;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.LayoutContainer;
import it.zenviro.comp.button.Button;
import it.zenviro.dyn.Dynamism;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.input.InputDataContext;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputPanel extends BasicTelbetixUIComponent implements LayoutContainer, InputDataContext {

	private static final long serialVersionUID = 1L;

	/**
	 * Truncated from a value in [0, 100), so the suffix lies in 0..99 and can repeat between
	 * instances.
	 */
	int randomSuffix = (int) (Math.random() * 100);
	private String content = "Dati Input Panel" + randomSuffix;

	private String serviceInstanceId;
	
	private TelbetixForm telbetixForm;
	
	private String setupInfo = null;
	
	/** @see LayoutContainer#setLayoutDebug(String) */
	private String layoutDebug;
	
	/**
	 * Cache of the visible input fields
	 */
	private List<InputField> visibleFieldsCache;

	/**
	 * Cache(s)
	 */
	private final Map<String, MultipleConfiguratorField> multiConfigFields = new HashMap<String, MultipleConfiguratorField>();
	/**
	 * Only exposed through getCache; nothing in this class puts entries into it.
	 */
	private final Map<Object, TelbetixTable> cache = new HashMap<Object, TelbetixTable>();
	
	/**
	 * Returns null without a form and an empty list when read only or when neither operation is
	 * enabled; otherwise insert comes before delete.
	 */
	public List<Button> getActionButtons() {
		if (getTelbetixForm() == null) {
			return null;
		}

		final List<Button> buttons = new ArrayList<>();
		if (!getReadOnly()) {
			if (getTelbetixForm().insertEnabled()) {
				Button insert = new Button();
				// The description is a label key, and the code *INSERT identifies the command; the
				// delete button below mirrors this with *DELETE.
				insert.setDesc("LAB.0200");
				insert.setTipo("J1");
				insert.setParametro("KEY");
				insert.setCodice("*INSERT");
				insert.setStyleClasses("btn-success");
				insert.setIcon("fa fa-plus-circle");
				buttons.add(insert);
			}

			if (getTelbetixForm().deleteEnabled()) {
				Button delete = new Button();
				delete.setDesc("LAB.0191");
				delete.setTipo("J1");
				delete.setParametro("KEY");
				delete.setCodice("*DELETE");
				delete.setStyleClasses("btn-delete");
				delete.setIcon("fa fa-trash");
				buttons.add(delete);
			}
		}
		return buttons;
	}

	/**
	 * Accessor for the input panels caches.
	 */
	public Map<Object, TelbetixTable> getCache() {
		return cache;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.INP;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getDebugInfo(){
		// Throws NullPointerException if called before setTelbetixForm.
		if(null!=getTelbetixForm().getDebugInfo()){
			return getTelbetixForm().getDebugInfo();
		}
		return null;
	}
	
	public String getFieldsPerCol() {
		return getResolvedAttributeValue(SetupKey.INP, "FldPerCol");
	}

	public String getLabelMode() {
		return getResolvedAttributeValue(SetupKey.INP, "LabelMode");
	}

	public String getLayoutName() {
		return getResolvedAttributeValue("Layout");
	}

	public Map<String, MultipleConfiguratorField> getMultiConfigFields() {
		return multiConfigFields;
	}

	public String getPosition() {
		String position = getResolvedAttributeValue(SetupKey.INP, "Position");
		// An unset Position becomes "", so isInline can compare it directly.
		return position == null ? "" : position;
	}

	/**
	 * Se l'attributo non è presente allora non è readonly
	 */
	public Boolean getReadOnly() {
		// The comparison ignores case, so "YES" and "yes" also make the panel read only.
		return "Yes".equalsIgnoreCase(getResolvedAttributeValue(SetupKey.INP, "ReadOnly"));
	}

	public String getServiceInstanceId() {
		return serviceInstanceId;
	}

	public TelbetixForm getTelbetixForm() {
		return telbetixForm;
	}

	public String getToProcess() {
		// Multi-format forms process the whole naming container; otherwise a single id is built,
		// e.g. service instance "12" gives "inpDCS_12".
		if (getTelbetixForm().isMultiFormat()) {
			return "@namingcontainer";
		}
		return "inpDCS_" + getServiceInstanceId();
	}

	public String getUpdExt() {
		String updExt = getResolvedAttributeValue(SetupKey.INP, "UpdExt");
		return updExt == null ? "" : updExt;
	}

	public String getUpdPar() {
		String updPar = getResolvedAttributeValue(SetupKey.INP, "UpdPar");
		return updPar == null ? "" : updPar;
	}

	public String getUpdSvc() {
		final String updSvc = getResolvedAttributeValue(SetupKey.INP, "UpdSvc");
		return updSvc == null ? "" : updSvc;
	}

	/**
	 * This is a render-friendly wrapper around telbetixForm.getVisibleInputFields.
	 * The result is cached until it is replaced by setVisibleFields.
	 * 
	 * @return Visible input fields
	 */
	public List<InputField> getVisibleFields() {
		// Filled once from the form; later changes to the form are not seen until setVisibleFields
		// replaces the list, and passing null forces a reload on the next call.
		if (null == visibleFieldsCache) {
			visibleFieldsCache = getTelbetixForm().getVisibleInputFields();
		}
		return visibleFieldsCache;
	}

	public void setVisibleFields(List<InputField> visibleInputFields ) {
		this.visibleFieldsCache = visibleInputFields;
	}

	public boolean hasAutomaticDynamism(){	
		// Merges the "*ALL" dynamisms into the list returned for "changeRow"; the result is true
		// if either event has at least one.
		List<Dynamism> dyns = getDynamisms("changeRow");
		dyns.addAll(getDynamisms("*ALL") );
		return( !dyns.isEmpty() );
	}

	public boolean hasUpdateService() {
		// True only when UpdSvc resolves to a non-empty string, since getUpdSvc turns null into
		// "".
		return this.getUpdSvc() != null && !this.getUpdSvc().isEmpty();
	}
	
	public boolean isAutoDecode() {
		// Matches only the exact upper-case "YES".
		return existsAndNotEmptyAttribute("AutoDecode") && "YES".equals(getResolvedAttributeValue("AutoDecode"));
	}
		
	/**
	 * Corrisponde all'attributo setup CheckBoxAsSwitch
	 * @return true è un Toggle Switch (checkbox come switch flippativi in stile apple)
	 */
	public boolean isCheckboxAsSwitch(){
		return existsAndNotEmptyAttribute("CheckboxAsSwitch") && "Yes".equals(getResolvedAttributeValue("CheckboxAsSwitch"));
	}
	
	/**
	 * @return true se il form è in cancellazione, inserimento o modifica
	 */
	public boolean isConfirmEnabled(){
		// Needs the form to be set; true in any of delete, insert or update mode.
		if(telbetixForm.isInDeleteMode() || telbetixForm.isInInsertMode() || telbetixForm.isInUpdateMode())
			return true;
		return false;
	}

	public String getConfirmLabel() {
		if(existsAndNotEmptyAttribute("ConfirmLabel"))
			return getResolvedAttributeValue("ConfirmLabel");
		return null;
	}

	public boolean hasToBeDecoded(InputField field) {
		// Hidden fields (IO "H") and the listed special kinds are never decoded; every other field
		// is.
		return !"H".equals(field.getIO()) && !field.isSearch() && !field.isRating() && !field.isNumber()
				&& !field.isProgressBar() && !field.isGraphicImage() && !field.isMemo();
	}

	public boolean isAutoFocus() {
		return existsAndNotEmptyAttribute("AutoFocus") && "Yes".equals(getResolvedAttributeValue("AutoFocus")) ? true
				: false;
	}

	public boolean isColor() {
		return false;
	}

	public boolean isCombo() {
		return false;
	}

	public boolean isInline() {
		// A named layout always disables inline mode; without one, e.g. FldPerCol "1" gives true
		// regardless of Position.
		if (getLayoutName() != null && !getLayoutName().trim().isEmpty()) {
			return false;
		}
		return "INLINE".equalsIgnoreCase(getPosition()) || "1".equalsIgnoreCase(getFieldsPerCol());
	}

	public boolean isShowSubmit() {
		// Priorità: 1) Readonly, 2) Attributo a setup, 3) Aggiornamento
		// tipo-riga non attivo

		if (getReadOnly())
			return false;

		// An explicit SubmitButton attribute overrides the form-state rules; any value other than
		// "yes", in any case, hides the button.
		if (existsAndNotEmptyAttribute("SubmitButton")) {
			return "yes".equalsIgnoreCase(getResolvedAttributeValue("SubmitButton"));
		} else {
			// With no update service the button is always shown; with one, it shows when updating
			// existing rows or inserting into an empty form. For example, UpdSvc set, zero rows
			// and insert disabled gives false.
			return !hasUpdateService()
					|| (getTelbetixForm().updateEnabled() && getTelbetixForm().getRowCount() > 0)
					|| (getTelbetixForm().insertEnabled() && getTelbetixForm().getRowCount() <= 0);
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setServiceInstanceId(String serviceInstanceId) {
		this.serviceInstanceId = serviceInstanceId;
	}

	public void setTelbetixForm(TelbetixForm telbetixForm) {
		this.telbetixForm = telbetixForm;
	}

	@Override
	public String toString() {
		return "InputPanel{ telbetixForm=" + telbetixForm + '}';
	}

	public String getSetupInfo() {
		return setupInfo;
	}

	public void setSetupInfo(String setupInfo) {
		this.setupInfo = setupInfo;
	}

	/**
	 * @see LayoutContainer#getLayoutDebug()
	 */
	@Override
	public String getLayoutDebug() {
		return layoutDebug;
	}

	/**
	 * @param info
	 *            the layout debug info
	 * @see LayoutContainer#setLayoutDebug(String)
	 */
	@Override
	public void setLayoutDebug(String info) {
		this.layoutDebug = info;
	}
}
