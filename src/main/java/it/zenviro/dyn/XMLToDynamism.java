package it.zenviro.dyn;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Reads a dynamism from a &lt;Target&gt; element of a reply, whose attributes are named after the
 * dynamism's members, for example:
 *
 * <pre>
 * &lt;Target Event="Click" Targets="MAT1;[TARGET]" Exec="F(EXB;CUST;LIST)" Enabled="[ENABLED]" Variables="CODE([CODE]) YEAR(2)"/&gt;
 * </pre>
 *
 * Event names the event ("" or a missing attribute means the source's default event); Targets
 * lists target ids separated by ';', each trimmed, blank ones skipped; Exec is a FUN; Enabled an
 * expression; Variables an assignment list. Missing attributes leave the member empty: "" for the
 * event, no targets, null for the others.
 */
public class XMLToDynamism {

	/**
	 * Only the static transform is used; no instances.
	 */
	private XMLToDynamism() {
	}

	/**
	 * @param el the Target start element; only its attributes are read
	 * @return a new dynamism with no source
	 */
	public static Dynamism transform(StartElement el) {
		Dynamism dyn = new Dynamism();
		String event = attribute(el, "Event");
		// A missing Event becomes "", the same as an empty one, so getEvent never gives null.
		dyn.event = event == null ? "" : event;
		String targets = attribute(el, "Targets");
		if (targets != null) {
			// For example "MAT1; ;[TARGET];" gives MAT1 and [TARGET]; the blank entry is skipped
			// and split drops the trailing empty one.
			dyn.targets = Arrays.stream(targets.split(";")).map(String::trim).filter(t -> !t.isEmpty())
					.collect(Collectors.toList());
		}
		dyn.exec = attribute(el, "Exec");
		dyn.enabled = attribute(el, "Enabled");
		dyn.variables = attribute(el, "Variables");
		return dyn;
	}

	private static String attribute(StartElement el, String name) {
		// A QName with no namespace, so only unprefixed attributes match.
		Attribute attribute = el.getAttributeByName(new QName(name));
		return attribute == null ? null : attribute.getValue();
	}
}
