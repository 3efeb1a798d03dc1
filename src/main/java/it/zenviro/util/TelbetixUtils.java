package it.zenviro.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for colours and CSS class names.
 */
public final class TelbetixUtils {

	/**
	 * One to three digits each, so "007" is 7 and "1234" fails; the 0-255 range is checked after
	 * matching.
	 */
	private static final Pattern	RGB_DECIMAL	= Pattern.compile("(\\d{1,3});(\\d{1,3});(\\d{1,3})");

	/**
	 * Exactly three or six hex digits: "#ff80" does not match.
	 */
	private static final Pattern	RGB_HEX		= Pattern.compile("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6})");

	private static final Pattern	UNSAFE_CHAR	= Pattern.compile("[^A-Za-z0-9_-]");

	private TelbetixUtils() {
	}

	/**
	 * Resolves a colour to lower-case "#rrggbb". Accepts "r;g;b" with three decimal integers in
	 * the 0-255 range ("255;128;0" gives "#ff8000"), "#rrggbb" and the short "#rgb" ("#F80" gives
	 * "#ff8800"); surrounding blanks are ignored. Null, blank or any other text, including a
	 * component above 255, gives null.
	 */
	public static String getRGB(String color) {
		if (color == null) {
			return null;
		}
		String c = color.trim();
		Matcher m = RGB_DECIMAL.matcher(c);
		if (m.matches()) {
			int r = Integer.parseInt(m.group(1));
			int g = Integer.parseInt(m.group(2));
			int b = Integer.parseInt(m.group(3));
			if (r > 255 || g > 255 || b > 255) {
				return null;
			}
			// %02x pads and lower-cases: 0 gives "00", 255 gives "ff".
			return String.format("#%02x%02x%02x", r, g, b);
		}
		if (RGB_HEX.matcher(c).matches()) {
			String hex = c.substring(1).toLowerCase(Locale.ROOT);
			if (hex.length() == 3) {
				hex = hex.replaceAll("(.)", "$1$1");
			}
			return "#" + hex;
		}
		return null;
	}

	/**
	 * Turns any text into a single token that is safe in an HTML class attribute: ASCII letters,
	 * digits, '-' and '_' are kept and every other character (blanks, ';', quotes, brackets,
	 * accented letters, ...) becomes '_'. "cell-G-R" stays as is, "J4;ICO;X" gives "J4_ICO_X".
	 * Null gives "".
	 */
	public static String getSecureTelbetixStyleClass(String styleClass) {
		if (styleClass == null) {
			return "";
		}
		// Each unsafe character becomes its own '_', so "a b" and "a;b" give the same class "a_b".
		return UNSAFE_CHAR.matcher(styleClass).replaceAll("_");
	}
}
