package it.zenviro.sico.fun.parser;

import com.telbetix.interpreter.assignments.AssignmentList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A parsed FUN, the text of a service call: an assignment list whose first item is
 * F(programma;service;method), e.g. "F(INP;CUSTOMERS;EDIT) 1(CN;COL;X01) SS(ID({..}) FLD()) NOTIFY(YES)".
 * Every item is kept in order, so {@link #toString()} gives the FUN text back with the changes
 * made through the setters. Item names are matched ignoring case; when a name is repeated, the
 * last item is the one read and written.
 */
public class FUN {

	/**
	 * The virtual FUNs, F(*CLOSE), F(*EXIT) and F(*REFRESH): navigation and refresh requests
	 * handled by the UI rather than by a service.
	 */
	public enum VirtualFUN {
		CLOSE, EXIT, REFRESH
	}

	/** One NAME(VALUE) item. */
	private static final class Item {
		private final String name;
		private String value;

		private Item(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private final List<Item> items = new ArrayList<>();

	/**
	 * Takes the items of the compiled text; the F item is moved first if it was not, the others
	 * keep their order.
	 */
	FUN(AssignmentList assignments) {
		assignments.getAssignments().forEach(
				va -> items.add(new Item(va.getVariableName().getValue(), va.getVariableValue().getValue())));
		// Booleans sort false before true, so F items (key false) go first; List.sort is stable,
		// so "1(..) F(..) SS(..)" becomes F, 1, SS, and several F items keep their order.
		items.sort(Comparator.comparing(item -> !"F".equalsIgnoreCase(item.name)));
	}

	private Item find(String name) {
		// Scanning from the end makes the last of a repeated name win, for reading and for set
		// alike.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).name.equalsIgnoreCase(name)) {
				return items.get(i);
			}
		}
		return null;
	}

	private String get(String name) {
		Item item = find(name);
		return item == null ? null : item.value;
	}

	/** Sets the value of the named item, appending the item when it is absent. */
	private void set(String name, String value) {
		Item item = find(name);
		if (item == null) {
			// A new item goes at the end, so toString writes it last and F stays first.
			items.add(new Item(name, value));
		} else {
			item.value = value;
		}
	}

	/**
	 * @return the part of F before the first ';' (the component code, e.g. INP, EXB, FBK, ACT, or
	 *         "*CLOSE" for a virtual FUN); null when the FUN has no F item
	 */
	public String getProgramma() {
		String f = get("F");
		// Element 0 is the whole value when there is no ';', so F(*CLOSE) gives "*CLOSE".
		return f == null ? null : f.split(";", -1)[0].trim();
	}

	/**
	 * @return the virtual FUN named by F(*CLOSE), F(*EXIT) or F(*REFRESH), ignoring case and
	 *         surrounding blanks; null for any other FUN, including other F values starting with '*'
	 */
	public VirtualFUN getVirtualFUN() {
		String f = get("F");
		if (f != null && f.trim().startsWith("*")) {
			for (VirtualFUN v : VirtualFUN.values()) {
				// Only the leading '*' is cut and the rest compared whole, so "* CLOSE" (blank
				// after '*') matches nothing.
				if (f.trim().substring(1).equalsIgnoreCase(v.name())) {
					return v;
				}
			}
		}
		return null;
	}

	public boolean isVirtual() {
		return getVirtualFUN() != null;
	}

	/**
	 * @return the NOTIFY value (e.g. "YES", or ids with *SUB placeholders); null when absent
	 */
	public String getNotify() {
		return get("NOTIFY");
	}

	/** Sets the NOTIFY value, appending a NOTIFY item when there is none. */
	public void setNotify(String notify) {
		set("NOTIFY", notify);
	}

	/**
	 * @return the SS (setup-setup) value, itself an assignment list such as "ID({..}) FLD()"; null
	 *         when absent
	 */
	public String getSetupSetup() {
		return get("SS");
	}

	/** Sets the SS value, appending an SS item when there is none. */
	public void setSetupSetup(String setupSetup) {
		set("SS", setupSetup);
	}

	/**
	 * Rebuilds the FUN text: each item as NAME(VALUE), joined by one blank, F first.
	 */
	@Override
	public String toString() {
		// Values are written back unescaped, exactly as held, so SS keeps nested items such as
		// "ID({..}) FLD()".
		return items.stream().map(item -> item.name + "(" + item.value + ")").collect(Collectors.joining(" "));
	}
}
