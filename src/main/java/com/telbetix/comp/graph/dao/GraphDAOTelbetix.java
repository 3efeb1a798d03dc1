package com.telbetix.comp.graph.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.graph.Graph;

/**
 * Loads a chart from the table its FUN answers, with the setup, popup, variables and messages that
 * come with it.
 */
public class GraphDAOTelbetix extends AbstractComponentDAO<Graph> implements GraphDAO {

    @Override
    protected Graph reload(Graph component, String fun, Webup webup) {
        // The chart takes the table as raw data, after setup, popup and variables are applied.
        return loadTable(component, fun, Graph::setRawData);
    }
}
