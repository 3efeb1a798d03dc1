package com.telbetix.comp.gantt.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.gantt.Gantt;

/**
 * Loads a Gantt chart from the table its FUN answers, with the setup, popup, variables and messages
 * that come with it.
 */
public class GanttDAOTelbetix extends AbstractComponentDAO<Gantt> implements GanttDAO {

    @Override
    protected Gantt reload(Gantt component, String fun, Webup webup) {
        // loadTable hands over the table only after the setup, popup and variables are applied.
        return loadTable(component, fun, Gantt::setData);
    }
}
