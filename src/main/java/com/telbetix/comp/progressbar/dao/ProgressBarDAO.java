package com.telbetix.comp.progressbar.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads progress bars (PGB), which have no component class of their own.
 */
public interface ProgressBarDAO extends ComponentDAO<TelbetixUIComponent> {
}
