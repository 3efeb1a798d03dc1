package com.telbetix.comp.gauge.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.gauge.Gauge;

/**
 * Loads gauges (GAU).
 */
public interface GaugeDAO extends ComponentDAO<Gauge> {
}
