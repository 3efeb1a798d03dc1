package com.telbetix.comp.edt.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.edt.EDT;

/**
 * Loads editor components (EDT).
 */
public interface EDTDAO extends ComponentDAO<EDT> {
}
