package it.zenviro.transformer.layout;

import java.util.List;
import java.util.Map;

/**
 * Turns the fields a layout section shows into the content of its node, e.g. the boxes of an
 * output panel or the field group of an input panel.
 *
 * @param <T> the type of the content
 */
public interface LayoutContentTransformer<T> {

	/**
	 * @param fields the attributes of each &lt;Fld&gt; element of one &lt;Sez&gt; (Nam, Cmp, ...),
	 *        in document order; empty when the section has none
	 * @return the content of the section's node
	 */
	T transform(List<Map<String, String>> fields);
}
