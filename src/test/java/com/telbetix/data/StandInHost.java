package com.telbetix.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;

import standin.BackendStandIn;

/**
 * With {@code @ExtendWith(StandInHost.class)}, a test or @BeforeAll method gets a CdiHost and the
 * BackendStandIn it talks to as parameters: one of each for the whole run, shared by every test
 * class, stopped when the run ends. The host's pool: minIdle 1, maxIdle 1, maxTotal 2.
 */
public class StandInHost implements ParameterResolver {

    private record Started(BackendStandIn standIn, CdiHost host) implements AutoCloseable {
        @Override
        public void close() {
            host.close();
            standIn.stop();
        }
    }

    @Override
    public boolean supportsParameter(ParameterContext parameter, ExtensionContext context) {
        Class<?> type = parameter.getParameter().getType();
        return type == CdiHost.class || type == BackendStandIn.class;
    }

    @Override
    public Object resolveParameter(ParameterContext parameter, ExtensionContext context) {
        // Kept in the root store, so the first parameter resolved starts the pair and every later
        // test class gets the same one.
        Started started = context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL)
                .getOrComputeIfAbsent(Started.class, k -> start(), Started.class);
        return parameter.getParameter().getType() == CdiHost.class ? started.host : started.standIn;
    }

    private static Started start() {
        try {
            BackendStandIn standIn = new BackendStandIn(Path.of("stubs/data"));
            Properties p = new Properties();
            // start(0) returns the port actually in use, and serverName is built from it.
            p.setProperty("serverName", "127.0.0.1:" + standIn.start(0));
            p.setProperty("userName", "TEST");
            p.setProperty("password", "secret");
            p.setProperty("environment", "DEV");
            p.setProperty("ccsid", "280");
            p.setProperty("minIdle", "1");
            p.setProperty("maxIdle", "1");
            // The UpdateMatrix repeated-load test depends on this limit of two connections.
            p.setProperty("maxTotal", "2");
            return new Started(standIn, new CdiHost(p));
        } catch (IOException e) {
            // Rethrown unchecked because the compute function of getOrComputeIfAbsent cannot throw
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
