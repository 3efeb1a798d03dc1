package com.telbetix.comp.box.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.box.Box;

/**
 * Loads box components (BOX).
 */
public interface BoxDAO extends ComponentDAO<Box> {
}
