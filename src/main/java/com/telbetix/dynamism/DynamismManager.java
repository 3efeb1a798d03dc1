package com.telbetix.dynamism;

import it.zenviro.dyn.Dynamism;

/**
 * Reacts to the UI's dynamisms: the events a component raises (e.g. a click) that update other
 * components and run FUNs.
 */
public interface DynamismManager {

    /**
     * Runs the dynamism: checks that it is enabled, assigns the variables into its targets (or
     * into its source when it has none), refreshes them and runs its exec FUN.
     *
     * @param dynamism the dynamism, whose source is the component that raised it
     */
    void execute(Dynamism dynamism);
}
