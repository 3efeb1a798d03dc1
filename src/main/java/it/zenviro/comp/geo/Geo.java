/*
 * Supplies a map component's settings from its attributes: which table columns hold coordinates,
 * colours, opacities, icons, titles and values, plus map type, zoom and drawing model. Column
 * getters return null when their attribute is missing or empty. The map centre comes from the
 * Latitude and Longitude attributes, or else from the midpoint of the markers set through
 * setMarkers. When those attributes are absent, the markers must be set before the centre is read.
 */
package it.zenviro.comp.geo;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;

public class Geo extends BasicTelbetixUIComponent {

	private static final long	serialVersionUID	= 1L;

	public enum MapModelEnum {
		mmMarkers, mmPolyline, mmPolygon, mmCircles, mmRectangles
	}

	private TelbetixObject			telbetixObject;

	private List<TelbetixGeoMarker>	markers;

	private Object				cache;
	
	
	public String getAddressColumn() {

		if (existsAndNotEmptyAttribute("AddCol"))
			return getResolvedAttributeValue("AddCol");

		return null;
	}

	public Object getCache() {
		return cache;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.GEO;
	}

	public String getFillColorColumn() {
		if (existsAndNotEmptyAttribute("ValFco"))
			return getResolvedAttributeValue("ValFco");

		return null;
	}

	public String getFillOpacityColumn() {
		if (existsAndNotEmptyAttribute("ValFop"))
			return getResolvedAttributeValue("ValFop");

		return null;
	}

	public String getIconColumn() {
		if (existsAndNotEmptyAttribute("IcoCol"))
			return getResolvedAttributeValue("IcoCol");

		return null;
	}

	/**
	 * A comma in the attribute is turned into a dot, so "45,5" becomes "45.5". Without the
	 * attribute, the centre is halfway between the smallest and largest marker latitude: markers
	 * at 44.0 and 46.0 give "45.0". An empty marker list leaves both sentinels untouched and gives
	 * "0.0".
	 */
	public String getLatitude() {
		if (existsAndNotEmptyAttribute("Latitude"))
			return getResolvedAttributeValue("Latitude").replace(',', '.');
		else {
			Double min = Double.MAX_VALUE;
			Double max = -Double.MAX_VALUE;
			for (TelbetixGeoMarker mark : getMarkers()) {
				if (mark.getLatitude() < min)
					min = mark.getLatitude();
				if (mark.getLatitude() > max)
					max = mark.getLatitude();
			}

			if ((min != Double.MAX_VALUE) && (max != -Double.MAX_VALUE))
				return Double.toString((min + max) / 2d).replace(',', '.');
			else
				return "0.0";
		}
	}

	public String getLatitudeColumn() {
		if (existsAndNotEmptyAttribute("LatCol"))
			return getResolvedAttributeValue("LatCol");

		return null;
	}

	public String getLatitudeSouthWestColumn() {
		if (existsAndNotEmptyAttribute("LatSwCol"))
			return getResolvedAttributeValue("LatSwCol");

		return null;
	}

	/**
	 * Applies the same midpoint rule as getLatitude to longitudes, with the same "0.0" result for
	 * an empty marker list.
	 */
	public String getLongitude() {
		if (existsAndNotEmptyAttribute("Longitude"))
			return getResolvedAttributeValue("Longitude").replace(',', '.');
		else {
			Double min = Double.MAX_VALUE;
			Double max = -Double.MAX_VALUE;
			for (TelbetixGeoMarker mark : getMarkers()) {
				if (mark.getLongitude() < min)
					min = mark.getLongitude();
				if (mark.getLongitude() > max)
					max = mark.getLongitude();
			}
			if ((min != Double.MAX_VALUE) && (max != -Double.MAX_VALUE))
				return Double.toString((min + max) / 2d).replace(',', '.');
			else
				return "0.0";
		}
	}

	public String getLongitudeColumn() {
		if (existsAndNotEmptyAttribute("LngCol"))
			return getResolvedAttributeValue("LngCol");

		return null;
	}

	public String getLongitudeSouthWestColumn() {
		if (existsAndNotEmptyAttribute("LngSwCol"))
			return getResolvedAttributeValue("LngSwCol");
		
		return null;
	}

	/**
	 * Defaults to "hybrid" when MapType is missing or empty.
	 */
	public String getMapType() {
		if (existsAndNotEmptyAttribute("MapType"))
			return getResolvedAttributeValue("MapType");

		return "hybrid";
	}

	/**
	 * Defaults to "1"; a decimal comma in the attribute is changed to a dot.
	 */
	public String getMapZoom() {
		if (existsAndNotEmptyAttribute("Zoom"))
			return getResolvedAttributeValue("Zoom").replace(',', '.');

		return "1";
	}

	public List<TelbetixGeoMarker> getMarkers() {
		return markers;
	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public String getStrokeColorColumn() {
		if (existsAndNotEmptyAttribute("ValSco"))
			return getResolvedAttributeValue("ValSco");
		
		return null;
	}

	public String getStrokeOpacityColumn() {
		if (existsAndNotEmptyAttribute("ValSop"))
			return getResolvedAttributeValue("ValSop");
	
		return null;
	}

	public String getStyleColumn() {
		if (existsAndNotEmptyAttribute("StyCol"))
			return getResolvedAttributeValue("StyCol");

		return null;
	}

	public String getTitleColumn() {
		if (existsAndNotEmptyAttribute("TitCol"))
			return getResolvedAttributeValue("TitCol");
		return null;
	}

	/**
	 * Matches case-insensitively. A missing attribute or any unlisted value falls back to markers,
	 * so "Polygon" gives mmPolygon and "lines" gives mmMarkers.
	 */
	public MapModelEnum getType() {
		if (existsAndNotEmptyAttribute("Type")) {
			String type = getResolvedAttributeValue("Type");
			switch (type.toLowerCase()) {
			case "markers":
				return MapModelEnum.mmMarkers;
			case "polyline":
				return MapModelEnum.mmPolyline;
			case "polygon":
				return MapModelEnum.mmPolygon;
			case "circles":
				return MapModelEnum.mmCircles;
			case "rectangles":
				return MapModelEnum.mmRectangles;
			}
		}
		return MapModelEnum.mmMarkers;
	}

	public String getValueColumn() {
		if (existsAndNotEmptyAttribute("ValCol"))
			return getResolvedAttributeValue("ValCol");

		return null;
	}

	public void setCache(Object cache) {
		this.cache = cache;
	}

	public void setMarkers(List<TelbetixGeoMarker> markers) {
		this.markers = markers;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}


}
