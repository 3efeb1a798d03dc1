package com.telbetix.comp.api;

import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.data.ComponentManager;
import com.telbetix.data.TelbeTixConnectionFactory;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.util.TelbetixID;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * The common part of the DAOs that load a component from the backend: building a new component,
 * loading it, the connections for its FUNs, and passing the data's setup and messages on to it.
 * A subclass names its component type as the type argument (e.g.
 * {@code extends AbstractComponentDAO<InputPanel>}) and reads the data in {@link #reload}.
 *
 * @param <T> the component type
 */
public abstract class AbstractComponentDAO<T extends TelbetixUIComponent> implements ComponentDAO<T> {

    /**
     * The user's webup; {@code webup.get()} gives the current one.
     */
    @Inject
    protected Instance<Webup> webup;

    @Inject
    private TelbeTixConnectionFactory connectionFactory;

    @Inject
    private Event<TelbetixUIComponent> viewUpdateEvent;

    /**
     * ComponentManager is session-scoped, so load() can only register a component while a session
     * is active.
     */
    @Inject
    private ComponentManager componentManager;

    @Inject
    private FunUtilityDAO funUtilityDAO;

    /**
     * Reads the component's data by running the FUN and fills the component with it.
     *
     * @param component the component to fill
     * @param fun the FUN, already evaluated against the component
     * @param webup the user's webup
     * @return the filled component
     */
    protected abstract T reload(T component, String fun, Webup webup);

    /**
     * A new component of the subclass's type argument, made with its no-argument constructor,
     * with a new key and the FUN; it is not loaded.
     *
     * @throws IllegalStateException when the type cannot be instantiated
     */
    @Override
    public T buildComponent(String fun) {
        T component;
        try {
            // The component type needs a no-argument constructor. A missing or inaccessible
            // constructor, or an abstract type, ends up as the IllegalStateException below.
            component = componentClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build a component for " + fun, e);
        }
        // Every build gets a fresh key. ComponentManager replaces components by key, so two builds
        // of the same FUN never overwrite each other.
        component.setKey(TelbetixID.nextUUID());
        component.setFun(fun);
        return component;
    }

    /**
     * Binds the component to the webup first, since reading the data may use the webup's
     * variables, then reloads it with its FUN evaluated against itself, marks it loaded and makes
     * it known to the session's ComponentManager, so dynamisms can find it by its key.
     */
    @Override
    public T load(T component, Webup webup) {
        component.setWebup(webup);
        // reload may return a different object than the one passed. Only the returned one is
        // marked loaded and registered.
        T loaded = reload(component, component.evaluateExpression(component.getFun()), webup);
        loaded.setLoaded(true);
        // A component reloaded through a DataUpdate event keeps its key, so registering it again
        // replaces its own entry.
        componentManager.register(loaded);
        return loaded;
    }

    /**
     * A connection from the pool for the FUN; the caller closes it.
     *
     * @throws it.zenviro.loocup.connector.TelbeTixException when no connection can be had
     */
    protected Connection getConnection(String fun) {
        return connectionFactory.getConnection(fun);
    }

    /**
     * Runs the FUN through the table reader and fills the component from the table, as the update
     * matrix does with its own: the setup that came with it ({@link #applySetup}), the popup and the
     * variables (assigned in the component) first, as the component reads them when it takes the
     * table, then the table, then the messages (a component whose messages are its table's has them
     * already). A service the server does not know answers its message and no rows.
     *
     * @param setData hands the table to the component
     * @return the component
     */
    protected T loadTable(T component, String fun, BiConsumer<T, TelbetixTable> setData) {
        TelbetixTable table = funUtilityDAO.getTelbetixTable(fun);
        applySetup(component, table.getSetup());
        ComponentDAO.applyUIPopup(component, table.getUIPopup());
        // Null variables skip the assignment step; the setup and popup are still applied.
        if (table.getVariables() != null) {
            component.executeAssignments(table.getVariables());
        }
        setData.accept(component, table);
        sendMessages(component, table.getMessages());
        return component;
    }

    /**
     * Merges the setup that came with the data into the component's: a null setup changes
     * nothing, a component without a setup takes it, and otherwise only the attributes the
     * component lacks are added, so those set before the load (e.g. a configurator's UpdSvc) win.
     */
    protected void applySetup(T component, Setup setup) {
        if (setup == null) {
            return;
        }
        if (component.getSetup() == null) {
            component.setSetup(setup);
        } else {
            // When both setups set an attribute, the component's value is kept.
            component.getSetup().addMissing(setup);
        }
    }

    /**
     * Adds a server message to the component's messages, giving the component a list when it has
     * none (every component is a BasicTelbetixUIComponent, which holds the list).
     */
    protected void sendMessage(T component, TelbeTixMessage message) {
        List<TelbeTixMessage> messages = component.getMessages();
        // The cast below relies on the component being a BasicTelbetixUIComponent whenever it has
        // no list yet.
        if (messages == null) {
            messages = new ArrayList<>();
            ((BasicTelbetixUIComponent) component).setMessages(messages);
        }
        messages.add(message);
    }

    /**
     * Adds each server message to the component's messages, in order; a null list adds none, and
     * so does the component's own list (an update matrix's messages are those of its data).
     */
    protected void sendMessages(T component, List<TelbeTixMessage> messages) {
        // This compares identity, not equality. Adding into the list being iterated would make
        // forEach throw ConcurrentModificationException, and would add every message twice. A
        // distinct list with equal content is still added.
        if (messages != null && messages != component.getMessages()) {
            messages.forEach(m -> sendMessage(component, m));
        }
    }

    /**
     * The event that refreshes a component's view, fired with the component.
     */
    protected Event<TelbetixUIComponent> getViewUpdateEvent() {
        return viewUpdateEvent;
    }

    /**
     * The type argument the subclass gives this class.
     */
    @SuppressWarnings("unchecked")
    private Class<T> componentClass() {
        Class<?> c = getClass();
        // Walks up through any deeper subclasses to the class that extends AbstractComponentDAO
        // directly, since only that class's generic superclass carries T.
        while (c.getSuperclass() != AbstractComponentDAO.class) {
            c = c.getSuperclass();
        }
        // For GanttDAOTelbetix this reads AbstractComponentDAO<Gantt> and gives Gantt.class. The
        // direct subclass must name a plain class. A raw superclass or a type variable as the
        // argument throws ClassCastException here.
        return (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
