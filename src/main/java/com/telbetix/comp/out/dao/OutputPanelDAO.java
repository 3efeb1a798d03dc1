package com.telbetix.comp.out.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.out.OutputPanel;

/**
 * Loads output panels (OUT).
 */
public interface OutputPanelDAO extends ComponentDAO<OutputPanel> {
}
