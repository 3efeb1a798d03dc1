package com.telbetix.comp.g53.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads G53 components, which have no component class of their own.
 */
public interface G53DAO extends ComponentDAO<TelbetixUIComponent> {
}
