package com.telbetix.webui;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.gui.Webup;

/**
 * Loads the webup (WUP), the root of the user's UI.
 */
public interface WebupDAO extends ComponentDAO<Webup> {
}
