package com.telbetix.comp.fld.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.fld.Fld;

/**
 * Loads field components (FLD).
 */
public interface FldDAO extends ComponentDAO<Fld> {
}
