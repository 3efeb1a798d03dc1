package com.telbetix.util;

import it.zenviro.transformer.table.TelbetixTable;

import org.apache.velocity.VelocityContext;

/**
 * The Velocity context the chart templates (graph.vm, gantt.vm) are merged with.
 */
public class TelbetixVelocityContext extends VelocityContext {

    /**
     * A new context holding the table under "data"; the callers add the chart keys themselves.
     */
    public static TelbetixVelocityContext createTelbetixTableVelocityContext(TelbetixTable table) {
        TelbetixVelocityContext context = new TelbetixVelocityContext();
        // Templates read the table as $data, so this key must match graph.vm and gantt.vm.
        context.put("data", table);
        return context;
    }
}
