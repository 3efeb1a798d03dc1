/*
 * Wraps one form input field whose value is the code string of a single TelbetixObject. The "Type"
 * attribute holds a short code such as "Itx", "Cal" or "Tim", and the isXxx checks compare it to
 * decide the field's kind. Per-type settings are read from the "Ext" attribute, which is compiled
 * as an assignment list, and fall back to Defaults. Typed getters and setters turn the code into a
 * boolean, date, time or number and back. Multi-value fields keep their codes joined by ";". The
 * value object must be created, through addTelbetixObject, setRoot or setTelbetixObject, before
 * setValue or the typed setters have any effect.
 */
package it.zenviro.comp.fld;

import com.telbetix.interpreter.RowVariableContext;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.Defaults;
import it.zenviro.transformer.smeupobj.input.InputDataContext;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class Fld extends BasicTelbetixUIComponent implements InputField, InputDataContext {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(Fld.class.getName());
	private static final String EXT = "Ext";
	/**
	 * Used by both getFieldAsDate and setFieldAsDate, so the stored code is eight digits with the
	 * year first and no separators.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
	private static final String TYPE = "Type";
	private static final String FILE_PATH = "FilePath";
	private boolean loadComboValues = false;
	/**
	 * Created lazily by getDefaults on first use, not at construction.
	 */
	private Defaults defaults;

	/**
	 * The field's value holder; it stays null until one of the seeding methods runs, and while it
	 * is null setValue does nothing.
	 */
	private TelbetixObject telbetixObject;
	/**
	 * Each child node wraps a candidate object; setRoot takes the first child as the value.
	 */
	private TelbetixTreeNode root;
	private TelbetixTreeNode telbetixTreeNode;
	private Object uploadedFile;
		
	/**
	 * Creates the root on the first call and appends a node wrapping so on every call. Only the
	 * first call seeds the value, from so's canonical form; later calls add nodes but leave the
	 * current value unchanged.
	 */
	public void addTelbetixObject(TelbetixObject so) {
		if (getRoot() == null) {
			root = new TelbetixTreeNode();
		}
		getRoot().add(new TelbetixTreeNode(so));
		if (telbetixObject == null) {
			telbetixObject = new TelbetixObject(so.getCanonicalForm());
		}
	}

	public boolean dependesOn(String fieldName) {

		return false;
	}

	@Override
	public Boolean getAutoEnter() {
		return true;
	}

	/**
	 * Returns the fun only for autocomplete fields ("Acp") whose fun is not the empty string;
	 * every other case returns null.
	 */
	@Override
	public String getComboFun() {
		if (isAutocomplete() && !"".equals(getFun()))
			return getFun();
		else
			return null;
	}
	
	@Override
	public List<TelbetixObject> getComboValues() {
		return null;
	}
	
	@Override
	public ComponentType getComponentType() {
		return ComponentType.FLD;
	}
	
	@Override
	public String getCtl() {
		return null;
	}
	
	public String getDec() {
		return null;
	}

	private Defaults getDefaults() {
		if (null == this.defaults) {
			this.defaults = Defaults.defaults();
		}
		return this.defaults;
	}
	
	public String getDynamicSearch() {
		return null;
	}
	
	/**
	 * Compiles the whole Ext text on each call and looks the attribute up by name. It returns ""
	 * when Ext is absent or empty, or when no assignment has that name.
	 */
	@Override
	public String getExtAttributeByName(String attribute) {
		String value = "";
		String ext = getExtension();
		if (ext == null) return value;
		AssignmentList st = AssigmentExecutor.compile(ext);
		VariableAssignment va = st.getAssignment(attribute);
		if (va != null) {
			value = va.getVariableValue().getValue();
		}
		return value;
	}

	/**
	 * The default is looked up by comp and then attribute, and the Ext key is the two joined. For
	 * example, comp "Spn" with attribute "Size" reads "SpnSize". A blank or missing Ext value
	 * falls back to the default, which may itself be null.
	 */
	@Override
	public String getExtAttributeByName(String comp, String attribute) {
		String value = getDefaults().get(comp).get(attribute);
		String ext = getExtension();
		if (ext == null) return value;
		String extVal = getExtAttributeByName(comp+attribute);
		return (extVal == null || extVal.trim().isEmpty()? value : extVal);
	}
		
	/**
	 * Returns null rather than "" when Ext is missing or empty, and the lookups above depend on
	 * that test.
	 */
	public String getExtension() {
		if (existsAndNotEmptyAttribute(EXT)) {
			return getAttributeValue(EXT);
		}
		return null;
	}
	
	// Utilità per conversione di tipi
	public boolean getFieldAsBoolean() {
		// Only the exact code "1" counts as true, so "0", "" and "Y" are all false;
		// setFieldAsBoolean writes "1" or "".
		return "1".equals(getValue());
	}
	
	public Date getFieldAsDate() {
		// Returns null both for an empty code and for a code that does not parse as yyyyMMdd.
		if (getValue() == null || getValue().isEmpty()) {
			return null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
			try {
				return sdf.parse(getValue());
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	public int getFieldAsInt() {
		// intValueExact throws ArithmeticException when the number has a non-zero fraction or lies
		// outside the int range. For example, 3.00 gives 3, but 3.5 throws.
		return getFieldAsNumber().intValueExact();
	}
	
	public BigDecimal getFieldAsNumber() {
		return getTelbetixObject().asNumber();
	}
	
	public Date getFieldAsTime() {
		Date date = null;
		// Only "Tim" fields are converted; any other type yields null.
		if (isTime()) {
			if (null != getTelbetixObject() && !"".equals(getTelbetixObject().getCodice())) {
				try {
						String sDate = getTelbetixObject().getCodice().trim();
						// A code made up only of zeros and the object's separators, such as
						// "000000", counts as no time and gives null instead of midnight. Any
						// other code is parsed as HHmmss, so "143000" gives 14:30:00, with the
						// date part left at the formatter's defaults.
						if (!"".equals(sDate) && !sDate.matches("^[0"+getTelbetixObject().getDecimalSeparator()+getTelbetixObject().getGroupingSeparator()+"]+$")) {
							SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
							date = sdf.parse(sDate);
						}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return date;
	}
	
	public String getFieldType() {
		// An empty string rather than null lets every equals-based type check simply return false
		// when no Type is set.
		return existsAndNotEmptyAttribute(TYPE)?getAttributeValue(TYPE):"";
	}
	
	public String getFilePath() {
		return getResolvedAttributeValue(FILE_PATH);
	}
	
	@Override
	public String getGraphComp() {
		return null;
	}
	
	public String getGroup() {		
		return null;
	}
	
	@Override
	public String getIO() {
		return null;
	}
	
	public String getLabel() {
		return getAttributeValue("Label");
	}
	
	public String getLength() {
		return ("15");
	}
	
	@Override
	public TelbeTixMessage getMessage() {
		return null;
	}
	
	/**
	 * -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE would be the smallest
	 * positive value, which is not what is used here.
	 */
	public double getMinValue() {
		return isPositiveNumber()?0:-Double.MAX_VALUE;
	}
	
	/**
	 * The name comes from the component key, and setName ignores its argument.
	 */
	@Override
	public String getName() {
		return getKey();
	}
	
	@Override
	public String getObb() {
		return null;
	}

	public String getOggetto() {
		return null;
	}	
	@Override
	public String getOldValue() {
		return null;
	}

	public String getPfk() {
		return null;
	}
	
	public TelbetixTreeNode getRoot() {
		return root;
	}

	public String getServiceInstanceId() {
		return this.getKey();
	}
	
	/**
	 * Reads "<Type>Size" from Ext or Defaults. For example, a "Spn" field reads "SpnSize", and a
	 * null or blank result becomes "15".
	 */
	public String getSize() {
		String size = getExtAttributeByName(getFieldType(),"Size");
		if (size == null || size.trim().isEmpty()) size = "15";
		return size;
	}
	
	@Override
	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	/**
	 * Return a TelbetixObject from JL
	 * 
	 * @return TelbetixObject from getTelbetixObjectJLTipo() and getTelbetixObjectJLParametro()
	 */
	@Override
	public TelbetixObject getTelbetixObjectFromJL() {
		// Only the code and text are carried over from the current object; type and parameter come
		// from the JL split of the current parameter.
		TelbetixObject so = new TelbetixObject();
		TelbetixClass sc = new TelbetixClass();
		sc.setTipo(getTelbetixObjectJLTipo());
		sc.setParametro(getTelbetixObjectJLParametro());
		so.setTelbetixClass(sc);
		so.setCodice(getTelbetixObject().getCodice());
		so.setTesto(getTelbetixObject().getTesto());
		return so;
	}
	
	/**
	 * @return the JL parameter
	 */
	public String getTelbetixObjectJLParametro() {
		// For a JL object whose parameter is "ABXYZ", this returns "XYZ". A parameter of two
		// characters or fewer, or a non-JL object, is returned unchanged.
		return (isJLTelbetixObject() && getTelbetixObject().getParametro().length() > 2)? 
				getTelbetixObject().getParametro().substring(2):getTelbetixObject().getParametro();
	}
	
	/**
	 * @return the JL type
	 */
	public String getTelbetixObjectJLTipo() {
		// Takes the first two characters of a JL parameter, so "ABXYZ" gives "AB". A parameter
		// "AB" therefore yields both type and parameter "AB". Non-JL objects keep their own type.
		return (isJLTelbetixObject() && getTelbetixObject().getParametro().length() > 1)? 
				getTelbetixObject().getParametro().substring(0,2):getTelbetixObject().getTipo();
	}
	
	/**
	 * Splits the stored code on ";", the inverse of setTelbetixObjectList, and drops empty pieces, so
	 * "A;;B;" yields two objects.
	 */
	@Override
	public List<TelbetixObject> getTelbetixObjectList() {

		List<TelbetixObject> objList = new LinkedList<>();
		// For JL values each item gets the re-split type and parameter rather than the raw ones.
		TelbetixObject multicodeObject = isJLTelbetixObject() ? getTelbetixObjectFromJL() : getTelbetixObject();
		String[] codes = multicodeObject.getCodice().split(";");
		for (String code : codes) {
			if (!code.isEmpty()) {
				objList.add(new TelbetixObject(multicodeObject.getTipo(), multicodeObject.getParametro(), code));
			}
		}
		return objList;
	}
	
	public TelbetixTreeNode getTelbetixTreeNode() {
		return telbetixTreeNode;
	}
	
	public String getStyle() {
		return null;
	}

	public String getSubmitLabel() {
		return getAttributeValue("SubmitLabel");
	}
	public String getSubmitPosition() {
		return getAttributeValue("SubmitPosition");
	}
	@Override
	public String getTesto() {
		return null;
	}
	public String getTfk() {
		return null;
	}
	public String getToProcess() {
		return getKey();
	}
	public Object getUploadedFile() {
		return uploadedFile;
	}
	@Override
	public String getUseAs() {
		return null;
	}
	
	/**
	 * Returns "" when there is no value object. Once setValue has run the code is never null,
	 * because setValue stores "" in place of null.
	 */
	@Override
	public String getValue() {
		TelbetixObject so = getTelbetixObject();
		return (null != so)?getTelbetixObject().getCodice():"";
	}

	public boolean hasFilePath() {
		return existsAndNotEmptyAttribute(FILE_PATH);
	}
	
	@Override
	public boolean isAutocomplete() {
		return "Acp".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isBarcode() {
		return "Bcd".equalsIgnoreCase(getFieldType());
	}
	public boolean isButton() {
		return false;
	}
	
	public boolean isCheckbox() {
		return "Chk".equalsIgnoreCase(getFieldType());
	}
	public boolean isColor() {
		return "Clp".equalsIgnoreCase(getFieldType());
	}
	
	/**
	 * Unlike most type checks this one is case-sensitive, as are isMultiComplete and
	 * isSelectBooleanButton. So "cmb" is not a combo, while "itx" is a text field.
	 */
	@Override
	public boolean isCombo() {
		return "Cmb".equals(getFieldType());
	}
	
	public boolean isConfiguration() {
		return false;
	}
	
	public boolean isDate() {
		return "Cal".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isDec() {
		return false;
	}
	
	public boolean isDecde() {
		return false;
	}
	
	public boolean isDescriptionField() {
		return false;
	}
	@Override
	public boolean isDisabled() {
		return false;
	}
	
	public boolean isDynamicCombo() {
		return false;
	}
	
	public boolean isEditor() {
		return "Edt".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isExtendedEditor() {
		return false;
	}
	
	@Override
	public boolean isFieldDecodeSupported() {
		return false;
	}
	public boolean isFile() {
		return "Fup".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isGraphComp() {
		return true;
	}
	
	@Override
	public boolean isGraphicImage() {
		return "Img".equalsIgnoreCase(getFieldType());
	}

	/**
	 * Needs the value object to be set. Both JL getters and getTelbetixObjectList depend on this
	 * check.
	 */
	@Override
	public boolean isJLTelbetixObject() {
		return getTelbetixObject().isJLTelbetixObject();
	}
	
	public boolean isKeyboard() {
		return "Key".equalsIgnoreCase(getFieldType());
	}

	@Override
	public boolean isLoadComboValues() {
		return loadComboValues;
	}

	@Override
	public boolean isMemo() {
		return "Mem".equalsIgnoreCase(getFieldType());
	}
	@Override
	public boolean isModified() {
		return false;
	}
	
	public boolean isMultiComplete() {
		return "Aml".equals(getFieldType());
	}

	public boolean isMultiValues() {
		return "Mlv".equalsIgnoreCase(getFieldType());
	}
	@Override
	public boolean isNumber() {
		return "Inr".equalsIgnoreCase(getFieldType());
	}

	public boolean isPassword() {
		return "Pwd".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isPickList() {
		return "Pck".equalsIgnoreCase(getFieldType());
	}

	public boolean isPositiveNumber() {
		return getTelbetixObject().isPositiveNumber();
	}
	
	@Override
	public boolean isProgressBar() {
		return false;
	}

	public boolean isRadio() {
		return "Rad".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isRange() {
		return false;
	}
	@Override
	public boolean isRating() {
		return "Rtg".equalsIgnoreCase(getFieldType());
	}
	@Override
	public boolean isSearch() {
        return "Src".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isSelectBooleanButton() {
		return "Blb".equals(getFieldType());
	}

	public boolean isSelectManyCheckbox() {
		return "Chl".equalsIgnoreCase(getFieldType());
	}
	
	@Override
	public boolean isSelectManyConfig() {
		return false;
	}

	public boolean isSelectManyMenu() {
		return "Lst".equalsIgnoreCase(getFieldType());
	}
	
	/**
	 * Only "Yes", in any case, enables the flag; a missing attribute leaves it off.
	 */
	public boolean isSelFirst() {
		return "Yes".equalsIgnoreCase(getAttributeValue("SelFirst"));
	}
	public boolean isShowSubmit() {
		return "Yes".equalsIgnoreCase(getAttributeValue("ShowSubmit"));
	}
	public boolean isSignature() {
		return "Sig".equalsIgnoreCase(getFieldType());
	}
	public boolean isSlider() {
		return "Sld".equalsIgnoreCase(getFieldType());
	}
	public boolean isSpinner() {
		return "Spn".equalsIgnoreCase(getFieldType());
	}
	public boolean isSwitch() {
		return "Swt".equalsIgnoreCase(getFieldType());
	}
	public boolean isTable() {
		return false;
	}
	
	@Override
	public boolean isTextField() {
		return "Itx".equalsIgnoreCase(getFieldType());
	}
	
	public boolean isTime() {
		return "Tim".equalsIgnoreCase(getFieldType());
	}
	
	@Override
	public void setAutoEnter(Boolean autoEnter) {
	}
	@Override
	public void setComboFun(String combofun) {
	}
	@Override
	public void setComboValues(List<TelbetixObject> comboValues) {		
	}

	@Override
	public void setCtl(String ctl) {
	}

	public void setDynamicSearch(String dynamicSearch) {
	}

	public void setExtension(String extension) {
	}
	/**
	 * False is stored as the empty code, not "0". Both forms read back as false through
	 * getFieldAsBoolean.
	 */
	public void setFieldAsBoolean(boolean value) {
		if (value) {
			setValue("1");
		} else {
			setValue("");
		}
	}
	
	/**
	 * A null date leaves the current value unchanged, whereas setFieldAsTime clears it.
	 */
	public void setFieldAsDate(Date date) {
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
			String sDate = sdf.format(date);
			setValue(sDate);
		}
	}
	
	public void setFieldAsInt(int value) {
		setValue(String.valueOf(value));
	}
	
	/**
	 * Formatting is left to the value object and skips setValue, so the value object must already
	 * exist.
	 */
	public void setFieldAsNumber(BigDecimal bd) {
		getTelbetixObject().setCodiceFromNumber(bd);
	}
	
	/**
	 * A non-null time is written only for "Tim" fields. A null time clears the value whatever the
	 * type.
	 */
	public void setFieldAsTime(Date date) {
		if (isTime() && (null != date) ) {
			SimpleDateFormat dateformathhmmss = new SimpleDateFormat("HHmmss");
			String sDate = dateformathhmmss.format(date);
			setValue(sDate);
		}
		if (date == null) {
			setValue("");
		}
	}

	public void setGraphComp(String graphComp) {
	}

	public void setGroup(String group) {
	}
	
	public void setIndex(int index) {
	}
	
	@Override
	public void setIO(String io) {
	}
	
	public void setLength(String length) {
	}
	
	public void setLoadComboValues(boolean loadComboValues) {
		this.loadComboValues  = loadComboValues;	
	}

	@Override
	public void setMessage(TelbeTixMessage message) {
	}
	
	@Override
	public void setName(String name) {
	}
	
	@Override
	public void setObb(String obb) {
	}

	@Override
	public void setOldValue(String oldValue) {
	}
	
	public void setPfk(String pfk) {
	}
	
	/**
	 * The root must not be null. Its first child's object becomes the value, and an empty root
	 * resets the value to blank code and text.
	 */
	public void setRoot(TelbetixTreeNode root) {
		this.root = root;
		if (!this.root.getChildren().isEmpty()) {
			setTelbetixObject(this.root.getChildren().get(0).getUserObject());
		} else {
			setTelbetixObject(null);
		}
	}
	
	public void setTelbetixObject(TelbetixObject o) {
		TelbetixObject telbetixObject = o;
		// A null argument becomes a blank object that keeps the current class, so clearing never
		// drops the field's type.
		if (telbetixObject == null) {
			telbetixObject = new TelbetixObject();
			if (null != getTelbetixObject())
				telbetixObject.setTelbetixClass(getTelbetixObject().getTelbetixClass());
			telbetixObject.setCodice("");
			telbetixObject.setTesto("");
		} else if (getTelbetixObject() != null && !telbetixObject.getTelbetixClass().equals(getTelbetixObject().getTelbetixClass())) {
			// The class of the object passed in is overwritten here, so the caller's instance is
			// changed too.
			LOGGER.warning("WORST CASE SCENARIO: TelbetixClass was expected to be " + getTelbetixObject().getTelbetixClass() + " instead of " + o.getTelbetixClass() + " Solved forcing override of TelbetixClass to " + getTelbetixObject().getTelbetixClass());
			telbetixObject.setTelbetixClass(getTelbetixObject().getTelbetixClass());
		}
		// The first assignment creates a holder from the canonical form. Later assignments update
		// the existing holder in place (class, text, code and exec), so code already holding a
		// reference to it sees the new value.
		TelbetixObject so = getTelbetixObject();
		if (so == null) {
			this.telbetixObject = new TelbetixObject(telbetixObject.getCanonicalForm());
		} else {
			so.setTelbetixClass(telbetixObject.getTelbetixClass());
			so.setTesto(telbetixObject.getTesto());
			setValue(telbetixObject.getCodice());
			so.setExec(telbetixObject.getExec());
		}
	}
	
	public void setTelbetixObjectList(List<TelbetixObject> objects) {		
		if (null != objects) {
			// Type and parameter come from the current value object, not from the list items, and
			// that object must already exist. A null list is ignored, and an empty list stores "".
			TelbetixObject telbetixObjectMulticode = new TelbetixObject(getTelbetixObject().getTipo(),getTelbetixObject().getParametro(),"");
			boolean multipleValues = false;
			// Duplicates are kept only when the extension attribute named by the field type plus
			// "Dup" is "Yes", e.g. "MlvDup(Yes)".
			if (isGraphComp()) {
				multipleValues = "Yes".equalsIgnoreCase(getExtAttributeByName(getFieldType()+"Dup"));
			}
			String codes;
			if (multipleValues) {
				// Joining with ";" mirrors the split in getTelbetixObjectList. A code that
				// contains ";", or an empty code, will not read back as one item.
				codes = objects.stream().map(TelbetixObject::getCodice).collect(Collectors.joining(";"));
			} else {//lista distinta
				// Distinctness is decided by TelbetixObject equality, and the first occurrence keeps
				// its position.
				final Set<TelbetixObject> allItems = new HashSet<>();
				// For example, items coded A, B, A give "A;B" when the two A objects are equal.
				codes = objects.stream()
							    .filter(so -> allItems.add(so))
							    .map(TelbetixObject::getCodice)
					            .collect(Collectors.joining(";"));
			}
			telbetixObjectMulticode.setCodice(codes);
			setTelbetixObject(telbetixObjectMulticode);
		}
	}
	
	public void setTelbetixTreeNode(TelbetixTreeNode telbetixTreeNode) {
		this.telbetixTreeNode = telbetixTreeNode;
	}
	
	public void setStyle(String style) {
	}
	
	public void setTfk(String tfk) {
	}

	public void setUploadedFile(Object uploadedFile) {
		this.uploadedFile = uploadedFile;
	}
	@Override
	public void setUseAs(String useAs) {		
	}
	
	@Override
	public void setValue(String value) {
		// Nothing happens without a value object, and null is stored as "".
		if (getTelbetixObject() != null) {
			getTelbetixObject().setCodice(null != value?value:"");
		}
	}
	
	@Override
	public String toString() {
		// Only the field type is printed, for example "Type: Itx", and never the value.
		return MessageFormat.format("Type: {0}", getFieldType());
	}
	public String getSecureID() {
		// Appends "_fld" to the key, so key "F1" gives "F1_fld".
		return getKey().concat("_fld");
	}

	public void setInputDataContext(InputDataContext inputDataContext) {		
	}
	
	/**
	 * @return a new, empty row variable context
	 */
	public RowVariableContext getFormVariables() {
		return new RowVariableContext();
	}



}
