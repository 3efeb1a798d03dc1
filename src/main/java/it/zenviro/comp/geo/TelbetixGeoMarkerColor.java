/*
 * Splits a semicolon-separated RGB string into three parts, each defaulting to "0". Input "255;10"
 * yields "255;10;0;" because parsing stops at the missing part.
 */
package it.zenviro.comp.geo;

class TelbetixGeoMarkerColor {
	private String red = "0";
	private String green = "0";
	private String blue = "0";
	
	TelbetixGeoMarkerColor(String colorRgb) {
		if ( null != colorRgb && !"".equals(colorRgb) ) { 
			try {
				this.red = colorRgb.split(";")[0];
				this.green = colorRgb.split(";")[1];
				this.blue = colorRgb.split(";")[2];
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public String asString() {
		return red + ";" + green + ";" + blue + ";";
	}
}
