package com.telbetix.comp.rep.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads reports (REP), which have no component class of their own.
 */
public interface REPDAO extends ComponentDAO<TelbetixUIComponent> {
}
