package it.zenviro.transformer.smeupobj;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Date;
import java.util.Objects;

/**
 * A typed value: a class (tipo and parametro) and a code (codice), with an optional text (testo),
 * exec, icon and leaf flag. Its canonical form is "tipo;parametro;codice", for example
 * "NR;;-1234.5" or "J4;IMG;l;t;c;badge" (the code keeps the ';' after the second one).
 * <p>
 * The class, the code, the type and the parameter are never null; text, exec, icon and leaf may
 * be. Codes follow the machine formats of their type: numbers (NR) are plain ("-1234.5"), dates
 * (D8) are yyyyMMdd and times (TM) HHmmss. Two objects are equal when type, parameter and code
 * are equal; text and exec do not count.
 */
public class TelbetixObject implements Serializable, Comparable<TelbetixObject> {

	private static final long				serialVersionUID	= 1L;

	/**
	 * uuuu rather than yyyy: under STRICT, yyyy needs an era and would fail on every date; STRICT
	 * also rejects "20240230" instead of moving it to the last valid day.
	 */
	private static final DateTimeFormatter	DATE_FORMAT			= DateTimeFormatter.ofPattern("uuuuMMdd")
			.withResolverStyle(ResolverStyle.STRICT);

	private static final DateTimeFormatter	TIME_FORMAT			= DateTimeFormatter.ofPattern("HHmmss");

	private static final DateTimeFormatter	SHORT_TIME_FORMAT	= DateTimeFormatter.ofPattern("HHmm");

	private TelbetixClass					telbetixClass		= new TelbetixClass();

	private String							codice				= "";

	private String							testo;

	private String							exec;

	private String							i;

	private String							leaf;

	/**
	 * Display separators only; asNumber and the code always use '.' and no grouping.
	 */
	private String							decimalSeparator	= ",";

	private String							groupingSeparator	= ".";

	/**
	 * Creates the empty object: empty class and code, canonical form ";;".
	 */
	public TelbetixObject() {
		super();
	}

	/**
	 * Parses "tipo;parametro;codice", split at the first two ';' only, so "J4;IMG;l;t;c" has the
	 * code "l;t;c". Missing parts become "": "T;P" has an empty code and "" is the empty object.
	 * Text and exec are not part of the form and stay null.
	 */
	public TelbetixObject(String canonicalForm) {
		// Limit 3 keeps every ';' after the second inside the code; "NR;;" gives three parts with
		// empty parameter and code.
		String[] parts = canonicalForm.split(";", 3);
		telbetixClass = new TelbetixClass(parts[0], parts.length > 1 ? parts[1] : "");
		setCodice(parts.length > 2 ? parts[2] : "");
	}

	/**
	 * A null part is stored as "".
	 */
	public TelbetixObject(String tipo, String parametro, String codice) {
		telbetixClass = new TelbetixClass(tipo, parametro);
		setCodice(codice);
	}

	public TelbetixClass getTelbetixClass() {
		return telbetixClass;
	}

	/**
	 * The class instance is shared, not copied. A null class is replaced by the empty class.
	 */
	public void setTelbetixClass(TelbetixClass telbetixClass) {
		this.telbetixClass = telbetixClass == null ? new TelbetixClass() : telbetixClass;
	}

	public String getTipo() {
		return telbetixClass.getTipo();
	}

	public String getParametro() {
		return telbetixClass.getParametro();
	}

	public String getCodice() {
		return codice;
	}

	/**
	 * A null code is stored as "".
	 */
	public void setCodice(String codice) {
		this.codice = codice == null ? "" : codice;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	/**
	 * The icon in "tipo;parametro;codice" form; null when the object has none.
	 */
	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	/**
	 * "Yes" when the object is a leaf of its tree; null when not stated.
	 */
	public String getLeaf() {
		return leaf;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	/**
	 * The decimal separator of this object's numbers as shown to the user: "," unless set, as a
	 * reply's Service element does.
	 */
	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	/**
	 * The grouping separator of this object's numbers as shown to the user: "." unless set, as a
	 * reply's Service element does.
	 */
	public String getGroupingSeparator() {
		return groupingSeparator;
	}

	public void setGroupingSeparator(String groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	/**
	 * "tipo;parametro;codice"; the empty object gives ";;". The String constructor parses it back
	 * to an equal object.
	 */
	public String getCanonicalForm() {
		return telbetixClass.getCanonicalForm() + ";" + codice;
	}

	public boolean isNumber() {
		return "NR".equals(getTipo());
	}

	/**
	 * True for the number class "NR;P", whose values cannot be negative; false for any other
	 * object.
	 */
	public boolean isPositiveNumber() {
		return isNumber() && "P".equals(getParametro());
	}

	public boolean isDate() {
		return "D8".equals(getTipo());
	}

	public boolean isTime() {
		return "TM".equals(getTipo());
	}

	/**
	 * True for the image classes "J4;IMG" and "J4;ICO".
	 */
	public boolean isImage() {
		return "J4".equals(getTipo()) && ("IMG".equals(getParametro()) || "ICO".equals(getParametro()));
	}

	/**
	 * True for an image whose code has a fourth ';' field that is not blank, the badge: "l;t;c;R"
	 * has one, "l;t;c" and "l;t;c; " do not.
	 */
	public boolean objHasImageBadge() {
		if (!isImage()) {
			return false;
		}
		// The -1 limit keeps a trailing empty field, so "l;t;c;" has four parts with a blank
		// fourth and gives false.
		String[] parts = codice.split(";", -1);
		return parts.length > 3 && !parts[3].isBlank();
	}

	/**
	 * True for the button class "J4;BTN".
	 */
	public boolean isButton() {
		return "J4".equals(getTipo()) && "BTN".equals(getParametro());
	}

	/**
	 * True for a list object, type "JL".
	 */
	public boolean isJLTelbetixObject() {
		return "JL".equals(getTipo());
	}

	/**
	 * Whether the code can be looked up to get a text: false for a blank or "**" type, for
	 * numbers, dates and times, and for a blank code.
	 */
	public boolean canBeDecoded() {
		String tipo = getTipo();
		// The type checks are case sensitive, so a lower-case "nr" code counts as decodable.
		return !tipo.isBlank() && !"**".equals(tipo) && !isNumber() && !isDate() && !isTime() && !codice.isBlank();
	}

	/**
	 * The text when it is not blank, otherwise the code.
	 */
	public String getCellTooltip() {
		// A blank text falls back to the code even when the code is empty, giving "".
		return testo != null && !testo.isBlank() ? testo : codice;
	}

	/**
	 * Reads the code as a plain machine number (optional '-', '.' as decimal point, no grouping),
	 * ignoring surrounding blanks. An empty or unparsable code, such as "---", gives
	 * BigDecimal.ZERO.
	 */
	public BigDecimal asNumber() {
		try {
			// BigDecimal also accepts '+' and exponents, so "+1E2" reads as 1E+2 with scale -2.
			return new BigDecimal(codice.trim());
		} catch (NumberFormatException e) {
			// Zero, not an exception: in compareTo a bad code ties numerically with "0" and the
			// canonical form then decides.
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Writes the number in plain form keeping its scale (2.50 gives "2.50", never "2.5E+0"); null
	 * gives "".
	 */
	public void setCodiceFromNumber(BigDecimal number) {
		setCodice(number == null ? "" : number.toPlainString());
	}

	/**
	 * The number of decimals written in the code ("10.50" gives 2, "10" gives 0); never negative,
	 * and 0 for an empty or unparsable code.
	 */
	public int getMinimumScale() {
		// max covers negative scales from exponents: "1E2" has scale -2 and gives 0.
		return Math.max(0, asNumber().scale());
	}

	/**
	 * The value as a literal for a formula. A number gives its plain value ("-3.5"; an empty code
	 * gives "0"); any other object gives its code in single quotes with ' and \ escaped by a
	 * backslash ("it's" gives 'it\'s'). Never null.
	 */
	public String getAsPrimitiveLiteral() {
		if (isNumber()) {
			// An unparsable number code is written as 0, so the literal is always a valid number.
			return asNumber().toPlainString();
		}
		// Backslashes must be doubled before quotes are escaped, or the backslash added before
		// each quote would itself be doubled.
		return "'" + codice.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/**
	 * The local midnight of the yyyyMMdd code ("20240131"); null, never an exception, for an empty
	 * or unparsable code or an impossible date such as "20240230".
	 */
	public Date asDate() {
		try {
			// atStartOfDay uses the system zone; on a day whose midnight a clock change skips,
			// java.time gives the first valid time of that day.
			return Date.from(LocalDate.parse(codice.trim(), DATE_FORMAT).atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * Reads the code as HHmmss or HHmm, ignoring ':' and '.' separators and surrounding blanks
	 * ("14:30:15" gives 14:30:15, "1430" gives 14:30). An empty or unparsable code gives
	 * LocalTime.MIDNIGHT.
	 */
	public LocalTime asLocalTime() {
		// Separators go before trimming, so "14.30" becomes "1430"; any other length, such as
		// "930", gives midnight.
		String s = codice.replace(":", "").replace(".", "").trim();
		try {
			if (s.length() == 6) {
				return LocalTime.parse(s, TIME_FORMAT);
			}
			if (s.length() == 4) {
				return LocalTime.parse(s, SHORT_TIME_FORMAT);
			}
		} catch (DateTimeParseException e) {
			// falls back to midnight below
		}
		return LocalTime.MIDNIGHT;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelbetixObject)) {
			return false;
		}
		TelbetixObject other = (TelbetixObject) obj;
		// Icon, leaf and the separators do not count either, besides text and exec.
		return telbetixClass.equals(other.telbetixClass) && codice.equals(other.codice);
	}

	@Override
	public int hashCode() {
		return Objects.hash(telbetixClass, codice);
	}

	/**
	 * Two numbers compare by numeric value, anything else by code as text (so yyyyMMdd dates and
	 * HHmmss times sort in time order). Ties are broken by the canonical form, so 0 means equal.
	 * A null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(TelbetixObject other) {
		// Value order applies only when both are NR: "NR;;10" sorts after "NR;;9", whereas as text
		// "10" comes before "9".
		int c = isNumber() && other.isNumber() ? asNumber().compareTo(other.asNumber()) : codice.compareTo(other.codice);
		// "NR;;2.5" and "NR;;2.50" tie numerically; the canonical form then puts "2.5" first.
		return c != 0 ? c : getCanonicalForm().compareTo(other.getCanonicalForm());
	}
}
