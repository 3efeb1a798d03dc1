package com.telbetix.comp.opn.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads OPN components, which have no component class of their own.
 */
public interface OPNDAO extends ComponentDAO<TelbetixUIComponent> {
}
