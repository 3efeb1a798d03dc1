package com.telbetix.data;

import it.zenviro.comp.gui.Webup;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;

/**
 * Keeps the user's UI for the session. The session's Webup is owned here, since the Webup itself
 * cannot be a session-scoped bean, and is produced from here, so that every injection of Webup
 * in the session gives the same object.
 */
@SessionScoped
public class ComponentManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private Webup webup;

    /**
     * @return the session's Webup, created on the first call
     */
    @Produces
    public Webup getWebup() {
        if (webup == null) {
            webup = new Webup();
        }
        return webup;
    }
}
