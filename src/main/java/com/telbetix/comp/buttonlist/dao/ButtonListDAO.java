package com.telbetix.comp.buttonlist.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads button lists (BTN), which have no component class of their own.
 */
public interface ButtonListDAO extends ComponentDAO<TelbetixUIComponent> {
}
