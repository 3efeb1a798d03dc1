package it.zenviro.transformer.smeupele;

import java.io.Serializable;

/**
 * The values of a gauge element as the server sends them: the value, the range (min, max), two
 * thresholds and the inversion flag. Each is a text as read and may be null or empty when the
 * server did not send it.
 */
public class TelbetixElement implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values stay text; callers parse min, max, thresholds and value themselves and must cope with
	 * null or empty.
	 */
	private String min;
	private String max;
	private String threshold1;
	private String threshold2;
	private String value;
	/**
	 * The inversion flag is raw text too, spelled however the server sent it.
	 */
	private String inv;

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getThreshold1() {
		return threshold1;
	}

	public void setThreshold1(String threshold1) {
		this.threshold1 = threshold1;
	}

	public String getThreshold2() {
		return threshold2;
	}

	public void setThreshold2(String threshold2) {
		this.threshold2 = threshold2;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getInv() {
		return inv;
	}

	public void setInv(String inv) {
		this.inv = inv;
	}
}
