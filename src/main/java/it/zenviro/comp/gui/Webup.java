package it.zenviro.comp.gui;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.StylesContainer;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.Vetoed;

/**
 * The root component of a user's UI: it holds the main component, the dialog open over it, the
 * global setups by component type and the styles of the whole page. Its own webup stays null,
 * so its parent is null and every walk up through the parents ends here. It is not a bean itself:
 * ComponentManager owns the user's Webup and produces it.
 */
@Vetoed
public class Webup extends BasicTelbetixUIComponent implements StylesContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * EnumMap keeps the setups in SetupKey declaration order and rejects a null key.
	 */
	private final Map<SetupKey, Setup> setupMap = new EnumMap<>(SetupKey.class);

	private Map<String, Map<String, String>> styles = new LinkedHashMap<>();

	private TelbetixUIComponent component;

	private Dialog dialog;

	@Override
	public ComponentType getComponentType() {
		return ComponentType.WUP;
	}

	/**
	 * The global setups by component type, which components reach through their "Parent"
	 * attribute. The map is live: changes to it change the webup. A type without a global setup
	 * gives null.
	 */
	public Map<SetupKey, Setup> getSetupMap() {
		return setupMap;
	}

	/**
	 * @return the main component the webup shows, or null before one is set
	 */
	public TelbetixUIComponent getComponent() {
		return component;
	}

	public void setComponent(TelbetixUIComponent component) {
		this.component = component;
	}

	/**
	 * The FUN of the main component, which is the webup's FUN once a component is set; before
	 * that, the FUN the webup is to be loaded with.
	 */
	@Override
	public String getFun() {
		// Setting a component does not copy the webup's own FUN into it, so a FUN set before that
		// is hidden once a component is set.
		return component != null ? component.getFun() : super.getFun();
	}

	/**
	 * Sets the FUN of the main component, or the webup's own before a component is set.
	 */
	@Override
	public void setFun(String fun) {
		if (component != null) {
			component.setFun(fun);
		} else {
			super.setFun(fun);
		}
	}

	/**
	 * @return the open dialog, or null when none is open
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * @param dialog the dialog to open, or null to close the open one
	 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @return true when a dialog is open
	 */
	public boolean isDialogEnabled() {
		return dialog != null;
	}

	@Override
	public String getClassId() {
		// The leading dot and trailing space make a class selector prefix: a norm id of W1 gives
		// ".W1 ".
		return "." + getNormId() + " ";
	}

	/**
	 * The page's styles; an empty map until styles are set.
	 */
	@Override
	public Map<String, Map<String, String>> getStyles() {
		return styles;
	}

	@Override
	public void setStyles(Map<String, Map<String, String>> styles) {
		// The map is kept as given, not copied, so passing null makes getStyles return null.
		this.styles = styles;
	}

	/**
	 * The webup is the root, so it has no containers above it: a new, empty list.
	 */
	@Override
	public List<StylesContainer> getStylesContainerAncestors() {
		// A new list on each call, so adding to it changes nothing here.
		return new LinkedList<>();
	}
}
