package it.zenviro.comp.geo;

class TelbetixGeoMarkerColor {
	private String red = "0";
	private String green = "0";
	private String blue = "0";
	
	/**
	 * A null or empty input keeps black. With fewer than three parts, the parts before the failure
	 * are kept, the stack trace is printed, and the rest stay at "0".
	 */
	TelbetixGeoMarkerColor(String fillColorStringRgb) {
		if ( null != fillColorStringRgb && !"".equals(fillColorStringRgb) ) { 
			try {
				this.red = fillColorStringRgb.split(";")[0];
				this.green = fillColorStringRgb.split(";")[1];
				this.blue = fillColorStringRgb.split(";")[2];
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The output always ends with ";", e.g. "0;0;0;". Consumers that split on ";" rely on trailing
	 * empties being dropped.
	 */
	public String asString() {
		return red + ";" + green + ";" + blue + ";";
	}
}
