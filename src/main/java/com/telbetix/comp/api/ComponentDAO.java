package com.telbetix.comp.api;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.loocup.connector.reader.UIPopup;

/**
 * Builds components of one type and loads their data from the backend.
 *
 * @param <T> the component type
 */
public interface ComponentDAO<T extends TelbetixUIComponent> {

    /**
     * Sets the popup on the component and makes the component the source of each of the popup's
     * dynamisms. A null popup removes the component's popup.
     *
     * @param component the component that shows the popup
     * @param popup the popup read with the component's data, or null
     */
    static void applyUIPopup(TelbetixUIComponent component, UIPopup popup) {
        // The popup is set even when it is null, so a popup from an earlier load is cleared.
        component.setUIPopup(popup);
        if (popup != null) {
            // Only the dynamisms of a non-null popup are pointed back at the component that shows
            // them.
            popup.getDynamisms().forEach(d -> d.setSource(component));
        }
    }

    /**
     * Creates a new, not yet loaded component for the FUN, with a new key.
     *
     * @param fun the FUN that loads the component
     * @return the component
     */
    T buildComponent(String fun);

    /**
     * Loads the component's data by running its FUN, evaluated against the component, and binds
     * it to the webup.
     *
     * @param component the component to load
     * @param webup the user's webup
     * @return the loaded component
     */
    T load(T component, Webup webup);
}
