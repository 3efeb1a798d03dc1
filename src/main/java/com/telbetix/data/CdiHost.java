package com.telbetix.data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Resource;
import javax.enterprise.inject.spi.InjectionPoint;

import org.jboss.weld.context.bound.BoundLiteral;
import org.jboss.weld.context.bound.BoundRequestContext;
import org.jboss.weld.context.bound.BoundSessionContext;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.injection.spi.ResourceInjectionServices;
import org.jboss.weld.injection.spi.ResourceReferenceFactory;
import org.jboss.weld.injection.spi.helpers.SimpleResourceReference;

/**
 * The CDI container of the project outside an application server, as the start and the tests run
 * it: Weld SE over the bean archives of the class path (this project's META-INF/beans.xml makes
 * every class of it a bean candidate), with each {@code @Resource(name = ...)} answered from a
 * Properties the way a server answers its env-entries, and a user's work run the way a web server
 * runs a request of that user's session. Request- and session-scoped beans exist only inside
 * {@link #inSession}: an event fired outside it does not reach their observers (Weld skips them).
 */
public class CdiHost implements AutoCloseable {

    private final WeldContainer container;

    /**
     * Sessions are keyed by user and shared across threads. A session's storage stays in this map
     * until the host is gone.
     */
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();

    /**
     * Boots the container.
     *
     * @param resources the values of the resource names (serverName, userName, password,
     *        environment, ccsid, minIdle, maxIdle, maxTotal); a name not set gives null
     * @throws javax.enterprise.inject.spi.DeploymentException when the beans do not deploy
     */
    public CdiHost(Properties resources) {
        // Registering the ResourceInjectionServices is what lets Weld resolve every @Resource
        // field of the beans from the properties.
        container = new Weld().addServices(new PropertiesResources(resources)).initialize();
    }

    /**
     * Runs work inside the user's session, which lives from the user's first call until the host
     * closes, and inside a request of its own, whose request-scoped beans are destroyed when the
     * work ends. Calls must not be nested in the same thread.
     *
     * @return what the work returns
     */
    public <T> T inSession(String user, Supplier<T> work) {
        BoundSessionContext session = container.select(BoundSessionContext.class, BoundLiteral.INSTANCE).get();
        BoundRequestContext request = container.select(BoundRequestContext.class, BoundLiteral.INSTANCE).get();
        // The same user always gets the same storage, and so the same session beans, such as the
        // ComponentManager and its Webup. The storage is concurrent because two threads of one
        // user may share it.
        Map<String, Object> sessionStorage = sessions.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        // Each call gets a new request storage, so request-scoped beans are never shared between
        // calls or threads.
        Map<String, Object> requestStorage = new HashMap<>();
        // The session is activated before the request, and the teardown below runs in the reverse
        // order.
        session.associate(sessionStorage);
        session.activate();
        request.associate(requestStorage);
        request.activate();
        try {
            return work.get();
        } finally {
            // Invalidating destroys the request's beans before deactivation. The session is only
            // deactivated, never invalidated, so its beans survive into the user's next call.
            request.invalidate();
            request.deactivate();
            request.dissociate(requestStorage);
            session.deactivate();
            session.dissociate(sessionStorage);
        }
    }

    /**
     * @return a reference to the bean of that type and those qualifiers; a normal-scoped bean needs
     *         its scope active (inside {@link #inSession}) when its methods are called
     */
    public <T> T select(Class<T> type, Annotation... qualifiers) {
        return container.select(type, qualifiers).get();
    }

    /**
     * Fires an event with those qualifiers, as the page fires it; observers are resolved by the
     * event's runtime type.
     */
    public void fire(Object event, Annotation... qualifiers) {
        container.event().select(qualifiers).fire(event);
    }

    /**
     * Shuts the container down, destroying the application-scoped beans.
     */
    @Override
    public void close() {
        container.close();
    }

    /**
     * Answers each resource name from the properties, converted to the type of the field: String
     * as is, Integer parsed; a name not set gives null.
     */
    private static final class PropertiesResources implements ResourceInjectionServices {

        private final Properties resources;

        PropertiesResources(Properties resources) {
            this.resources = resources;
        }

        /**
         * @throws IllegalArgumentException when the field is neither String nor Integer, failing the
         *         deployment
         */
        @Override
        public ResourceReferenceFactory<Object> registerResourceInjectionPoint(InjectionPoint injectionPoint) {
            String name = injectionPoint.getAnnotated().getAnnotation(Resource.class).name();
            Type type = injectionPoint.getType();
            // The type is checked when the injection point is registered, so an unsupported field
            // fails the boot, not its first use. A primitive int field is rejected too, since
            // int.class is not Integer.class.
            if (type != String.class && type != Integer.class) {
                throw new IllegalArgumentException("Resource " + name + " of unsupported type " + type);
            }
            // The property is read each time a reference is made, not at registration.
            return () -> {
                String value = resources.getProperty(name);
                // Null stays null for both types. An Integer value is trimmed first, so " 5 "
                // gives 5, and a non-numeric value throws NumberFormatException.
                return new SimpleResourceReference<>(value == null || type == String.class ? value : Integer.valueOf(value.trim()));
            };
        }

        /**
         * A resource asked for by name alone is given as the String set for that name.
         */
        @Override
        public ResourceReferenceFactory<Object> registerResourceInjectionPoint(String jndiName, String mappedName) {
            // The JNDI name is used as the property name; the mapped name is not used.
            return () -> new SimpleResourceReference<>(resources.getProperty(jndiName));
        }

        @Override
        public void cleanup() {
            // Nothing is held beyond the properties.
        }
    }
}
