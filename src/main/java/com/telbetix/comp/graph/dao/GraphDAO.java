package com.telbetix.comp.graph.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.graph.Graph;

/**
 * Loads charts (CHA).
 */
public interface GraphDAO extends ComponentDAO<Graph> {
}
