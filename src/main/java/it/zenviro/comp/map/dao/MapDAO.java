/*
 * Data-access contract for TelbetixMap components, declared serializable and adding no methods of
 * its own.
 */
package it.zenviro.comp.map.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.map.TelbetixMap;

import java.io.Serializable;

public interface MapDAO extends Serializable, ComponentDAO<TelbetixMap>{
}
