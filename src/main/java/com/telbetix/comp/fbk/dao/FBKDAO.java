package com.telbetix.comp.fbk.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Runs feedback services (FBK, ACT, INT, FLU), which have no component class of their own.
 */
public interface FBKDAO extends ComponentDAO<TelbetixUIComponent> {
}
