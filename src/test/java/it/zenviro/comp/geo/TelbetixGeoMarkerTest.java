/*
 * Checks that marker colours given as R;G;B decimals become hex, so 255;128;0 is #ff8000, while
 * unset or empty colours give #000000.
 */
package it.zenviro.comp.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TelbetixGeoMarkerTest {

	@Test
	void coloursFormatAsHexAndDefaultToBlack() {
		TelbetixGeoMarker marker = new TelbetixGeoMarker();
		assertEquals("#000000", marker.getFormattedFillColor());
		marker.setFillColor("255;128;0");
		marker.setStrokeColor("");
		assertEquals("#ff8000", marker.getFormattedFillColor());
		assertEquals("#000000", marker.getFormattedStrokeColor());
	}
}
