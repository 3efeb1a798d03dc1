package it.zenviro.comp.map;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;

/**
 * The map component (MAP); it reads its attributes from the MAP setup.
 */
public class TelbetixMap extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * This type ties the component to the MAP setup its attributes are read from.
	 */
	@Override
	public ComponentType getComponentType() {
		return ComponentType.MAP;
	}
}
