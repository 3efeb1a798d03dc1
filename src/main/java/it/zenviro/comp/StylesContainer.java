package it.zenviro.comp;

import java.util.List;
import java.util.Map;

/**
 * A component whose styles, or whose ancestors' styles, apply to what it shows. Styles map a
 * selector to its CSS properties (name to value).
 */
public interface StylesContainer {

	/**
	 * @return the CSS class selector of this container, followed by a blank so that a descendant
	 *         selector can be appended
	 */
	String getClassId();

	/**
	 * @return the styles this container holds, or null when it holds none of its own
	 */
	Map<String, Map<String, String>> getStyles();

	/**
	 * Null means this container holds no styles of its own, matching what getStyles returns.
	 */
	void setStyles(Map<String, Map<String, String>> styles);

	/**
	 * @return the containers above this one, nearest first and the webup last; empty for the
	 *         webup itself
	 */
	List<StylesContainer> getStylesContainerAncestors();
}
