/*
 * Exposes a Gantt component's settings, read from its named attributes, together with the table it
 * draws and an opaque cache object set by callers. Zoom settings accept unit names or raw numbers
 * and map them onto one internal scale in which a second is 10000, so one unit is a tenth of a
 * millisecond. The start zoom is divided by 10 to give milliseconds, while the zoom limits are
 * returned on the internal scale. Date limits are parsed from year-month-day strings and are null
 * when unset.
 */
package it.zenviro.comp.gantt;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.Date;

public class Gantt extends BasicTelbetixUIComponent {

	private static final long	serialVersionUID	= 1L;

	/*
	 * Constants
	 */
	private static final String	ADJUST_EVENTS		= "AdjustEvents";
	private static final String	DATCOL				= "DatCol";
	private static final String	DATEND				= "DatEnd";
	private static final String	EDITABLE			= "Editable";
	private static final String	FORCE_HEIGHT		= "ForceHeight";
	private static final String	GROUPS_POS			= "GroupsPos";
	private static final String	LIMIT1				= "Limit1";
	private static final String	LIMIT2				= "Limit2";
	private static final String	INLINE_EVENTS		= "InlineEvents";
	private static final String	PROGRESSCOL			= "ProgressCol";
	private static final String	SHOW_GROUPS			= "ShowGroups";
	private static final String	START_ZOOM			= "StartZoom";
	private static final String	STYCOL				= "StyCol";
	private static final String	TITCOL				= "TitCol";
	private static final String	ZOOM_MIN			= "ZoomMin";
	private static final String	ZOOM_MAX			= "ZoomMax";

	/**
	 * Base unit of the scale, named as one millisecond by getValueFromAttribute; it is also the
	 * lowest zoom when ZoomMin is unset.
	 */
	private static final Long DEFAULT_ZOOM_MIN = 10L;
	/**
	 * Ten 365-day years on the same scale: 10*365*24*60*60*1000000 = 315,360,000,000,000. The sum
	 * is computed in long arithmetic because the first factor is a long.
	 */
	private static final Long DEFAULT_ZOOM_MAX = 10L*365*24*60*60*1000000;
	private static final Long SEC = DEFAULT_ZOOM_MIN*1000;
	private static final Long MIN = SEC * 60;
	private static final Long HOUR = MIN * 60;
	private static final Long DAY = HOUR * 24;
	private static final Long WEEK = DAY * 7;
	/**
	 * A month here is four weeks (28 days) and a year is twelve such months (336 days), not
	 * calendar lengths.
	 */
	private static final Long MONTH = WEEK * 4;
	private static final Long YEAR = MONTH * 12;

	/**
	 * Limit values are read as year-month-day strings through the "D8"/"*YYMD" object. The result
	 * depends on how TelbetixObject.asDate parses them.
	 */
	private static Date convertStringToDate(String toConvert) {
		TelbetixObject so = new TelbetixObject("D8","*YYMD",toConvert);
		return so.asDate();
	}

	/**
	 * Unit names match case-insensitively, so "Day" gives 864,000,000. Any other text is parsed as
	 * a number; text that is not a long prints the stack trace and yields 1. attr must be non-null
	 * because toLowerCase is called on it.
	 */
	private static Long getValueFromAttribute(String attr){
		switch(attr.toLowerCase()){
			case "millisec" : 	return DEFAULT_ZOOM_MIN; 
			case "sec" : 		return SEC;
			case "min" :		return MIN;
			case "hour" :		return HOUR;
			case "day" :		return DAY;
			case "week" :		return WEEK;
			case "month" :		return MONTH;
			case "year" :		return YEAR;
			default : 			{
				try {
					return Long.valueOf(attr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 1L;
	}

	private TelbetixTable	data;
	private Object		cache;


	public Object getCache() {
		return cache;
	}
	@Override
	public ComponentType getComponentType() {
		return ComponentType.GAN;
	}

	public TelbetixTable getData() {
		return data;
	}

	public String getDateColumn() {
		return getAttributeValue(DATCOL);
	}

	public String getDescriptionColumn() {
		return getAttributeValue(TITCOL);
	}

	public String getEndDateColumn() {
		return getAttributeValue(DATEND);
	}

	public String getEndHour() {
		return getAttributeValue("HourEnd");
	}

	public String getGroupColumn() {
		return getAttributeValue("GroupCol");
	}

	/**
	 * Defaults to 250 and appends a px suffix when it is missing, so "300" and "300px" both give
	 * "300px".
	 */
	public String getHeight() {
		String h = (this.existsAndNotEmptyAttribute(FORCE_HEIGHT)) ? getAttributeValue(FORCE_HEIGHT) : "250";
		if (!h.endsWith("px"))
			h = h + "px";
		return h;
	}

	public Date getMax() {
		if (existsAndNotEmptyAttribute(LIMIT2)) 
			return convertStringToDate(getAttributeValue(LIMIT2));
		return null;
	}

	public Date getMin() {
		if (existsAndNotEmptyAttribute(LIMIT1)) 
			return convertStringToDate(getAttributeValue(LIMIT1));
		return null;
	}

	public String getProgressColumn() {
		return getAttributeValue(PROGRESSCOL);
	}

	public String getStartHour() {
		return getAttributeValue("HourIni");
	}

	/**
	 * Scales the unit back to milliseconds: "hour" is 36,000,000 on the internal scale and returns
	 * 3,600,000.
	 */
	public long getstartZoomValue() {
		long value = getValueFromAttribute(getAttributeValue(START_ZOOM));
		// Discriminare tra facendo finta che l'unità sia sempre millisecondi
		return value/10;
	}

	public String getStyleColumn() {
		return getAttributeValue(STYCOL);
	}

	public boolean hasDateColumn() {
		return existsAndNotEmptyAttribute(DATCOL);
	}

	public boolean hasDescriptionColumn() {
		return existsAndNotEmptyAttribute(TITCOL);
	}

	public boolean isAdjustEvents() {
		return "Yes".equalsIgnoreCase(getAttributeValue(ADJUST_EVENTS));
	}

	public boolean isAxisOnTop() {
		return "Yes".equalsIgnoreCase(getAttributeValue("AxisOnTop"));
	}

	public boolean isEditable() {
		return "Yes".equalsIgnoreCase(getAttributeValue(EDITABLE));
	}

	public boolean isGroupsOnRight() {
		return "Right".equalsIgnoreCase(getAttributeValue(GROUPS_POS));
	}

	public boolean isInlineEvents() {
		return "Yes".equalsIgnoreCase(getAttributeValue(INLINE_EVENTS));
	}

	public boolean isProgressCol() {
		return existsAndNotEmptyAttribute(PROGRESSCOL);
	}

	public boolean isShowGroups() {
		// True when ShowGroups is missing or empty, so groups show by default; any value other
		// than Yes hides them.
		return (!existsAndNotEmptyAttribute(SHOW_GROUPS) || "Yes".equalsIgnoreCase(getAttributeValue(SHOW_GROUPS)));
	}

	public boolean isShowNavigation() {
		return "Yes".equalsIgnoreCase(getAttributeValue("ShowNavigation"));
	}

	public boolean isStartZoom() {
		return existsAndNotEmptyAttribute(START_ZOOM);
	}

	public void setCache(Object cache) {
		this.cache = cache;
	}

	public void setData(TelbetixTable data) {
		this.data = data;
	}
	
  	/**
  	 * Returns the internal scale without the division applied to the start zoom, so "sec" gives
  	 * 10000.
  	 */
  	public Long getZoomMin() {
  		if ( this.existsAndNotEmptyAttribute(ZOOM_MIN) ) {
  			return getValueFromAttribute(getAttributeValue(ZOOM_MIN));
  		}
      	return DEFAULT_ZOOM_MIN; 
    }

	public Long getZoomMax() {
		if ( this.existsAndNotEmptyAttribute(ZOOM_MAX) ) {
			return getValueFromAttribute(getAttributeValue(ZOOM_MAX));
		}
      	return DEFAULT_ZOOM_MAX; 
    }

}
