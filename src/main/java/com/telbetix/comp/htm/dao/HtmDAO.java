package com.telbetix.comp.htm.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.htm.Htm;

/**
 * Loads HTML components (HTM).
 */
public interface HtmDAO extends ComponentDAO<Htm> {
}
