package it.zenviro.comp.inputpanel;

import it.zenviro.transformer.smeupobj.input.FieldWrapper;
import it.zenviro.transformer.smeupobj.input.InputField;

/**
 * A field of an input panel whose value is edited in a configurator, a child input panel. It is
 * fired as an event when the configurator opens: the observer builds the configurator panel,
 * sets it here and fills it from the field's value, of the form "NAME(value) NAME2(value2)". The
 * object and the value are the wrapped field's.
 */
public class ConfiguratorField extends FieldWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Father input panel
	 */
	private final InputPanel father;

	/**
	 * Configurator panel, null until the configurator opens
	 */
	private InputPanel confPanel;

	public ConfiguratorField(InputPanel father, InputField wrapped) {
		// The object and the value stay those of the wrapped field; this class adds only the two
		// panels.
		super(wrapped);
		this.father = father;
	}

	public InputPanel getFather() {
		return father;
	}

	public InputPanel getConfPanel() {
		return confPanel;
	}

	/**
	 * Set by the observer of the open event; until then getConfPanel gives null.
	 */
	public void setConfPanel(InputPanel confPanel) {
		this.confPanel = confPanel;
	}
}
