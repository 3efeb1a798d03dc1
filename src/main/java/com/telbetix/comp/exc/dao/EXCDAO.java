package com.telbetix.comp.exc.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads EXC components, which have no component class of their own.
 */
public interface EXCDAO extends ComponentDAO<TelbetixUIComponent> {
}
