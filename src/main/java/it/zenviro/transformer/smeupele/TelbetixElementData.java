package it.zenviro.transformer.smeupele;

import java.io.Serializable;

/**
 * The data of an element component, such as a gauge: the element read from the server's reply.
 */
public class TelbetixElementData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and stored as given; the constructor does not check for null.
	 */
	private final TelbetixElement element;

	public TelbetixElementData(TelbetixElement element) {
		this.element = element;
	}

	public TelbetixElement getElement() {
		return element;
	}
}
