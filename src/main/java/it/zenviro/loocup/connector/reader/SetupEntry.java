package it.zenviro.loocup.connector.reader;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A default setup registered for one SetupKey of a component; while present it hides the component's own setup
 * for that key.
 */
public class SetupEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers fill the map getAttributes returns; LinkedHashMap keeps the order they put the
	 * attributes in.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	/**
	 * The live attribute map, empty for a new entry.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
}
