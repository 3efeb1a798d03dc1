package it.zenviro.comp.scheda;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Loads scheda components (EXD), which have no component class of their own.
 */
public interface SchedaDAO extends ComponentDAO<TelbetixUIComponent> {
}
