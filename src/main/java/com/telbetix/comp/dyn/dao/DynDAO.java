package com.telbetix.comp.dyn.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads dynamic components (DYN), which have no component class of their own.
 */
public interface DynDAO extends ComponentDAO<TelbetixUIComponent> {
}
