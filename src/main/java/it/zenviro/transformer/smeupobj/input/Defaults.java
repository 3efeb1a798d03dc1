package it.zenviro.transformer.smeupobj.input;

import java.io.Serializable;
import java.util.Map;

/**
 * The default attributes of each field component kind (a field type such as "Itx" or "Cmb", or a
 * helper such as "Cfm", the configurator), which a field's extension overrides under the key
 * kind+attribute. The only default the callers rely on is the configurator service "InpGes"
 * ("LOA32_SE", the service a plain configurator uses); other attributes have no default, e.g. a
 * field's "Size" falls back in the field itself.
 */
public class Defaults implements Serializable {

	/**
	 * The instance holds no mutable state, so it is shared rather than created per field.
	 */
	private static final long serialVersionUID = 1L;

	private static final Defaults DEFAULTS = new Defaults();

	/**
	 * Map.of makes both levels immutable, so get never hands out a map a caller could change. A
	 * kind or attribute added here becomes a default for every field.
	 */
	private final Map<String, Map<String, String>> byComp = Map.of("Cfm", Map.of("InpGes", "LOA32_SE"));

	/**
	 * The shared instance.
	 */
	public static Defaults defaults() {
		return DEFAULTS;
	}

	/**
	 * The read-only defaults of a component kind, matched exactly; an empty map for a kind
	 * without defaults, never null.
	 */
	public Map<String, String> get(String comp) {
		// Missing kind and missing attribute both lead to a null attribute value, never to an
		// exception.
		return byComp.getOrDefault(comp, Map.of());
	}
}
