package com.telbetix.comp.geo.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.geo.Geo;

/**
 * Loads geographic maps (GEO).
 */
public interface GeoDAO extends ComponentDAO<Geo> {
}
