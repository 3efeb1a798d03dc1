package it.zenviro.comp.scheda;

import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;

/**
 * A section of a component's layout that holds other components. A component placed in a
 * section has the section's owner as its parent.
 */
public class Section implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TelbetixUIComponent parentComponent;

	/**
	 * @param parentComponent the component that owns the section; null for a section at the top,
	 *        which ends the walk up through the parents
	 */
	public Section(TelbetixUIComponent parentComponent) {
		// The owner is fixed at construction; a section never changes owner.
		this.parentComponent = parentComponent;
	}

	/**
	 * @return the component that owns this section, or null at the top
	 */
	public TelbetixUIComponent getParentComponent() {
		return parentComponent;
	}
}
