package com.telbetix.data;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

/**
 * Keeps the user's UI for the session. The session's Webup is owned here, since the Webup itself
 * cannot be a session-scoped bean, and is produced from here, so that every injection of Webup
 * in the session gives the same object. It also knows every component the DAOs have loaded in the
 * session, by key, and reloads a component when a {@link DataUpdate} event asks for it.
 */
@SessionScoped
public class ComponentManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private Webup webup;

    private final Map<String, TelbetixUIComponent> components = new HashMap<>();

    @Inject
    private Instance<Object> beans;

    /**
     * @return the session's Webup, created on the first call
     */
    @Produces
    public Webup getWebup() {
        // The producer has no scope of its own, but it always returns this one field, so every
        // injection in the session gets the same Webup.
        if (webup == null) {
            webup = new Webup();
        }
        return webup;
    }

    /**
     * Makes a loaded component known by its key; a later component with the same key replaces it.
     */
    public void register(TelbetixUIComponent component) {
        // Keys span all of the session's webups. The webup check is made only on lookup.
        components.put(component.getKey(), component);
    }

    /**
     * The component with that key among those loaded into the source's webup.
     *
     * @param source the component the search starts from
     * @param id the key
     * @return the component, or null when none was loaded with that key into that webup
     */
    public TelbetixUIComponent getIdentifiableComponentById(TelbetixUIComponent source, String id) {
        TelbetixUIComponent component = components.get(id);
        // Webups are compared by identity, so a component with the same key loaded into another
        // webup is not returned.
        return component != null && component.getWebup() == source.getWebup() ? component : null;
    }

    /**
     * Reloads the component through the DAO bean its type names, with the component's FUN and
     * webup; a type with no DAO bean (e.g. a label) leaves the component as it is.
     */
    public void onDataUpdate(@Observes @DataUpdate TelbetixUIComponent component) {
        // The DAO is found by the generic type the component's type names. If more than one bean
        // matches, get() throws AmbiguousResolutionException.
        Instance<?> dao = beans.select(component.getComponentType().getTypeLiteral());
        if (!dao.isUnsatisfied()) {
            @SuppressWarnings("unchecked")
            ComponentDAO<TelbetixUIComponent> d = (ComponentDAO<TelbetixUIComponent>) dao.get();
            // The component is loaded again with its current webup, and load() registers it again
            // under the same key.
            d.load(component, component.getWebup());
        }
    }
}
