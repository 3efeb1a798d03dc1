package com.telbetix.comp.cal.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads calendars (CAL), which have no component class of their own.
 */
public interface CalendarDAO extends ComponentDAO<TelbetixUIComponent> {
}
