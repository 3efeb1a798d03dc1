package it.zenviro.loocup.connector.reader;

import java.io.Serializable;

/**
 * An action a reply attaches to a component. It carries no data of its own here: a component
 * only keeps the list of its actions.
 */
public class Action implements Serializable {

	/**
	 * A fixed id keeps serialized action lists readable while the class has no members.
	 */
	private static final long serialVersionUID = 1L;
}
