package com.telbetix.comp.spl.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads spotlights (SPL), which have no component class of their own.
 */
public interface SpotLightDAO extends ComponentDAO<TelbetixUIComponent> {
}
