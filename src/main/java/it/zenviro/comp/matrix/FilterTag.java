package it.zenviro.comp.matrix;

import java.io.Serializable;

/**
 * A filter tag of a matrix, one of the list Matrix holds through setFilterTags and getFilterTags.
 * Nothing reads a member of it yet, so it carries no data of its own.
 */
public class FilterTag implements Serializable {

	/**
	 * A fixed id keeps serialized tags readable while the class has no members.
	 */
	private static final long serialVersionUID = 1L;
}
