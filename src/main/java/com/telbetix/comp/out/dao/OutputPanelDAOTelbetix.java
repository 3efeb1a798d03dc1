package com.telbetix.comp.out.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.out.OutputPanel;

/**
 * Loads an output panel from the table its FUN answers, with the setup, popup, variables and
 * messages that come with it.
 */
public class OutputPanelDAOTelbetix extends AbstractComponentDAO<OutputPanel> implements OutputPanelDAO {

    @Override
    protected OutputPanel reload(OutputPanel component, String fun, Webup webup) {
        // The output panel takes the table only after setup, popup and variables are applied.
        return loadTable(component, fun, OutputPanel::setData);
    }
}
