package com.telbetix.comp.gantt.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.gantt.Gantt;

/**
 * Loads Gantt charts (GAN).
 */
public interface GanttDAO extends ComponentDAO<Gantt> {
}
