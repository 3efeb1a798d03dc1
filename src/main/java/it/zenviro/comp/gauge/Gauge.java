/*
 * Provides a gauge component's size style and its value, range, thresholds and inversion flag.
 * Those values come first from the element inside the attached TelbetixElementData and fall back
 * to the component's attributes. setTelbetixElementData must therefore run before any of the value
 * getters.
 */
package it.zenviro.comp.gauge;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.transformer.smeupele.TelbetixElementData;

public class Gauge extends BasicTelbetixUIComponent {

	private static final long	serialVersionUID		= 1L;

	private static final String	HEIGHT_ATTRIBUTE		= "Height";
	private static final String	WIDTH_ATTRIBUTE			= "Width";
	private static final String	THRESHOLD1_ATTRIBUTE	= "Soglia1";
	private static final String	THRESHOLD2_ATTRIBUTE	= "Soglia2";
	private static final String	MIN_ATTRIBUTE			= "Min";
	private static final String	MAX_ATTRIBUTE			= "Max";
	private static final String	INV_ATTRIBUTE			= "Inv";

	private TelbetixElementData	telbetixElementData;

	@Override
	public ComponentType getComponentType() {
		return ComponentType.GAU;
	}

	/**
	 * Builds inline CSS from Width and Height. A value ending in % is kept as a percentage and any
	 * other value gets px, so Width "100" and Height "50%" give "width:100px;height:50%;". The
	 * suffix check looks at the whole string built so far, which at that point ends with the value
	 * just appended. Returns an empty string when neither attribute is set.
	 */
	public String getGaugeStyle() {
		String style = "";
		if (existsAndNotEmptyAttribute(WIDTH_ATTRIBUTE)) {
			style += "width:" + getResolvedAttributeValue(WIDTH_ATTRIBUTE);
			if (!style.endsWith("%"))
				style += "px";
			style += ";";
		}
		if (existsAndNotEmptyAttribute(HEIGHT_ATTRIBUTE)) {
			style += "height:" + getResolvedAttributeValue(HEIGHT_ATTRIBUTE);
			if (!style.endsWith("%"))
				style += "px";
			style += ";";
		}
		
		return style;
	}
	
	public TelbetixElementData getTelbetixElementData() {
		return telbetixElementData;
	}

	public void setTelbetixElementData(TelbetixElementData telbetixElementData) {
		this.telbetixElementData = telbetixElementData;
	}

	/**
	 * Unlike the other getters, only a null element min falls through to the Min attribute; an
	 * empty string from the element is returned as it is.
	 */
	public String getMin() {
		String min = null;
		if (this.getTelbetixElementData().getElement().getMin() != null) {
			min = this.getTelbetixElementData().getElement().getMin();
		}else if (existsAndNotEmptyAttribute(MIN_ATTRIBUTE)) {
			min = getResolvedAttributeValue(MIN_ATTRIBUTE);
		}
		return min;
	}

	/**
	 * The element's max is used when it is non-null and non-empty; otherwise the Max attribute is
	 * used; otherwise null. The same precedence holds for thresholds and Inv. All of these require
	 * telbetixElementData to be set first, or they throw.
	 */
	public String getMax() {
		String max = null;
		if (this.getTelbetixElementData().getElement().getMax() != null && !this.getTelbetixElementData().getElement().getMax().isEmpty()) {
			max = this.getTelbetixElementData().getElement().getMax();
		}else if (existsAndNotEmptyAttribute(MAX_ATTRIBUTE)) {
			max = getResolvedAttributeValue(MAX_ATTRIBUTE);
		}
		return max;
	}

	public String getThreshold1() {
		String threshold1 = null;
		if (this.getTelbetixElementData().getElement().getThreshold1() != null && !this.getTelbetixElementData().getElement().getThreshold1().isEmpty()) {
			threshold1 = this.getTelbetixElementData().getElement().getThreshold1();
		}else if (existsAndNotEmptyAttribute(THRESHOLD1_ATTRIBUTE)) {
			threshold1 = getResolvedAttributeValue(THRESHOLD1_ATTRIBUTE);
		}
		return threshold1;
	}

	public String getThreshold2() {
		String threshold2 = null;
		if (this.getTelbetixElementData().getElement().getThreshold2() != null && !this.getTelbetixElementData().getElement().getThreshold2().isEmpty()) {
			threshold2 = this.getTelbetixElementData().getElement().getThreshold2();
		}else if (existsAndNotEmptyAttribute(THRESHOLD2_ATTRIBUTE)) {
			threshold2 = getResolvedAttributeValue(THRESHOLD2_ATTRIBUTE);
		}
		return threshold2;
	}

	/**
	 * There is no attribute fallback here: the value comes only from the element.
	 */
	public String getValue() {
		return this.getTelbetixElementData().getElement().getValue();
	}

	public String getInv() {
		String inverted = null;
		if (this.getTelbetixElementData().getElement().getInv() != null && !this.getTelbetixElementData().getElement().getInv().isEmpty()) {
			inverted = this.getTelbetixElementData().getElement().getInv();
		}else if (existsAndNotEmptyAttribute(INV_ATTRIBUTE)) {
			inverted = getResolvedAttributeValue(INV_ATTRIBUTE);
		}
		return inverted;
	}
	
}
