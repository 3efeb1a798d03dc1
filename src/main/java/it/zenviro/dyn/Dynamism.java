package it.zenviro.dyn;

import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reaction to a UI event: when its event happens on its source component, the variables are
 * assigned in each target (or in the source when there is none), the targets are refreshed and
 * the exec FUN, if any, runs. It is also the payload of the CDI event that triggers it.
 */
public class Dynamism implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private so XMLToDynamism can fill the fields; it starts as "" and is never set to
	 * null there.
	 */
	String event = "";

	/**
	 * Starts as a new empty list, so a dynamism without targets acts on its source.
	 */
	List<String> targets = new ArrayList<>();

	String exec;

	String enabled;

	String variables;

	private TelbetixUIComponent source;

	public TelbetixUIComponent getSource() {
		return source;
	}

	public void setSource(TelbetixUIComponent source) {
		this.source = source;
	}

	/**
	 * @return the event name, never null; "" (or "defaultevent") stands for the source's default
	 *         event
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * @return the target ids in order, never null; each may be an expression resolved against the
	 *         source
	 */
	public List<String> getTargets() {
		return targets;
	}

	/**
	 * @return the FUN to run after the targets, or null
	 */
	public String getExec() {
		return exec;
	}

	/**
	 * @return the expression that decides whether the dynamism runs, or null
	 */
	public String getEnabled() {
		return enabled;
	}

	/**
	 * @return the assignment list ("NAME(VALUE) ...") executed in each target, or null
	 */
	public String getVariables() {
		return variables;
	}

	/**
	 * True when there is no Enabled expression (null or blank). Otherwise the expression is
	 * evaluated against the source, and "No", "0" and "false" (trimmed, ignoring case) give false;
	 * any other result gives true.
	 */
	public boolean checkEnabled() {
		if (enabled == null || enabled.isBlank()) {
			return true;
		}
		// The source must be set before this is called with an Enabled expression. The result is
		// trimmed, so " 0 " counts as false.
		String value = getSource().evaluateExpression(enabled).trim();
		// Only these three values disable: "", "N" or "00" all count as enabled, since "0" is
		// compared exactly.
		return !("No".equalsIgnoreCase(value) || "0".equals(value) || "false".equalsIgnoreCase(value));
	}

	/**
	 * The variables that describe the source, read from it at each call: "*SOURCE.ID" (its key),
	 * "*SOURCE.OID" (its oid) and "*SOURCE.FUN" (its FUN). A value the source lacks (null) is left
	 * out. The map is new each time, so changing it changes nothing here.
	 */
	public Map<String, String> getImplicitVariables() {
		Map<String, String> implicitVariables = new LinkedHashMap<>();
		// Like checkEnabled, this needs the source to be set.
		putIfNotNull(implicitVariables, "*SOURCE.ID", source.getKey());
		putIfNotNull(implicitVariables, "*SOURCE.OID", source.getOid());
		putIfNotNull(implicitVariables, "*SOURCE.FUN", source.getFun());
		return implicitVariables;
	}

	private static void putIfNotNull(Map<String, String> map, String name, String value) {
		if (value != null) {
			map.put(name, value);
		}
	}
}
