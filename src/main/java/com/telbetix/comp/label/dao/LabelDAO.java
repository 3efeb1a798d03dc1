package com.telbetix.comp.label.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.label.Label;

/**
 * Loads labels (LAB).
 */
public interface LabelDAO extends ComponentDAO<Label> {
}
