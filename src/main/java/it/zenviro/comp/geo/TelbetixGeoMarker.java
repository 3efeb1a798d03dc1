/*
 * Holds one map item's position, optional south-west corner, address, title, value, colours,
 * opacities, CSS classes and source row. Defaults are zero coordinates, black colours and full
 * opacity. Colours are kept as TelbetixGeoMarkerColor parts and are read back either as a
 * semicolon-separated string or, through getFormattedValue, as a lowercase hex CSS colour.
 */
package it.zenviro.comp.geo;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Map;

public class TelbetixGeoMarker {

	private static final String		HEX_FORMAT			= "#%02x%02x%02x";

	/**
	 * Expects at least three decimal parts. "255;128;0;" splits into three, because split drops
	 * the trailing empty part, and formats as "#ff8000". A non-numeric part throws
	 * NumberFormatException.
	 */
	private static String getFormattedValue(String[] split) {
		return String.format(HEX_FORMAT, Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));
	}

	private Double					latitude				= 0.0d;

	private Double					longitude				= 0.0d;

	private Double					latitudeSouthWest		= 0.0d;

	private Double					longitudeSouthWest		= 0.0d;

	private String					address					= "";
	private String					title					= "";
	private Double					value					= 0.0d;
	private TelbetixGeoMarkerColor		fillColor				= null;
	private TelbetixGeoMarkerColor		strokeColor				= null;
	private Double					fillOpacity				= 1.0d;
	private Double					strokeOpacity			= 1.0d;
	private String					cssClass				= "";
	private String					styleClass				= "";
	private Map<String, TelbetixObject>	row						= null;

	private String					icon;
	
	/**
	 * Colours start as black, "0;0;0;", so the formatted colour getters work before any setter is
	 * called.
	 */
	public TelbetixGeoMarker() {
		super();
		fillColor = new TelbetixGeoMarkerColor("0;0;0");
		strokeColor = new TelbetixGeoMarkerColor("0;0;0");
	}
	
	public String getAddress() {
		return address;
	}
	public String getCssClass() {
		return cssClass;
	}
	/**
	 * Returns the parts joined with a trailing semicolon, for example "0;0;0;".
	 */
	public String getFillColor() {
		return this.fillColor.asString();
	}
	public Double getFillOpacity() {
		return fillOpacity;
	}
	public String getFormattedFillColor() {
		return getFormattedValue(getFillColor().split(";"));
	}

	public String getFormattedStrokeColor() {
		return getFormattedValue(getStrokeColor().split(";"));
	}
	public String getIcon() {
		return icon;
	}
	public Double getLatitude() {
		return latitude;
	}
	public Double getLatitudeSouthWest() {
		return latitudeSouthWest;
	}
	public Double getLongitude() {
		return longitude;
	}
	public Double getLongitudeSouthWest() {
		return longitudeSouthWest;
	}
	public Map<String, TelbetixObject> getRow() {
		return row;
	}
	public String getStrokeColor() {
		return this.strokeColor.asString();
	}
	public Double getStrokeOpacity() {
		return strokeOpacity;
	}
	public String getStyleClass() {
		return styleClass;
	}
	public String getTitle() {
		return title;
	}
	public Double getValue() {
		return value;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
	/**
	 * The string is parsed by TelbetixGeoMarkerColor; any part it cannot read stays "0".
	 */
	public void setFillColor(String fillColorRgb) {
		this.fillColor = new TelbetixGeoMarkerColor(fillColorRgb);
	}

	public void setFillOpacity(Double fillOpacity) {
		this.fillOpacity = fillOpacity;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setLatitudeSouthWest(Double latitudeSouthWest) {
		this.latitudeSouthWest = latitudeSouthWest;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setLongitudeSouthWest(Double longitudeSouthWest) {
		this.longitudeSouthWest = longitudeSouthWest;
	}
	public void setRow(Map<String, TelbetixObject> row) {
		this.row = row;
	}
	public void setStrokeColor(String strokeColorRgb) {
		this.strokeColor = new TelbetixGeoMarkerColor(strokeColorRgb);
	}
	public void setStrokeOpacity(Double strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
	}
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setValue(Double value) {
		this.value = value;
	}

}
