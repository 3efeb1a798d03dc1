package it.zenviro.comp.geo.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.map.TelbetixMap;

import java.io.Serializable;

/**
 * Map DAO: provide access to data source used to load map information
 */
public interface MapDAO extends Serializable, ComponentDAO<TelbetixMap> {

}
