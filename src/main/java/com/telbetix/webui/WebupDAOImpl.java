package com.telbetix.webui;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.sico.fun.parser.FUNParser;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * Loads the webup: its FUN names the component the webup shows (e.g. {@code F(INP;CUSTOMERS;EDIT)}
 * an input panel), which is built and loaded through the DAO of that component's type and becomes
 * the webup's component. The webup is its own root, so loading it leaves its webup null.
 */
public class WebupDAOImpl extends AbstractComponentDAO<Webup> implements WebupDAO {

    /**
     * Object, so that a DAO can be looked up at run time by the type literal of any component
     * type.
     */
    @Inject
    private Instance<Object> beans;

    /**
     * Builds and loads, into this webup, the component of the type the FUN's program names
     * ({@link ComponentType#fromFunComponentName}), and sets it as the webup's component. When that
     * type has no DAO bean (e.g. a feedback service) the webup keeps the component it has.
     *
     * @throws IllegalArgumentException when the program names no component type
     */
    @Override
    protected Webup reload(Webup component, String fun, Webup webup) {
        // The FUN's program alone decides which component type is built.
        String programma = new FUNParser().parse(fun).getProgramma();
        ComponentType type = ComponentType.fromFunComponentName(programma)
                .orElseThrow(() -> new IllegalArgumentException("No component for " + programma + " in " + fun));
        Instance<?> dao = beans.select(type.getTypeLiteral());
        // No DAO bean for the type is not an error; the webup keeps the component it has.
        if (!dao.isUnsatisfied()) {
            @SuppressWarnings("unchecked")
            ComponentDAO<TelbetixUIComponent> d = (ComponentDAO<TelbetixUIComponent>) dao.get();
            // The webup being loaded is passed in as the child's webup.
            component.setComponent(d.load(d.buildComponent(fun), component));
        }
        return component;
    }
}
