package com.telbetix.comp.tree.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads trees and accordions (TRE, ACC), which have no component class of their own.
 */
public interface TreeDAO extends ComponentDAO<TelbetixUIComponent> {
}
