package com.telbetix.comp.sem.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads semaphores (SEM), which have no component class of their own.
 */
public interface SemaphoreDAO extends ComponentDAO<TelbetixUIComponent> {
}
