/*
 * Checks, with the StandInHost extension supplying a CdiHost to each test, that the injected pool
 * Configuration carries the values read from resources and that TelbeTixConnectionFactory lends
 * pooled connections. The first test reads the configuration and runs a FUN through one borrowed
 * connection. The second drives the pool limits of two in total and one idle with three borrowers
 * and a sequence of closes.
 */
package com.telbetix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.connection.pool.Configuration;
import it.zenviro.loocup.connector.Connection;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(StandInHost.class)
class TelbeTixConnectionFactoryTest {

    @Test
    void configurationFilledFromResourcesReachesServer(CdiHost host) {
        Configuration c = host.select(Configuration.class);
        // Only the host prefix is fixed; the port after the colon is whatever the server was
        // given.
        assertTrue(c.getServerName().startsWith("127.0.0.1:"));
        assertEquals(List.of("TEST", "secret", "DEV"), List.of(c.getUserName(), c.getPassword(), c.getEnvironment()));
        assertEquals(List.of(280, 1, 1, 2), List.of(c.getCCSID(), c.getMinIdle(), c.getMaxIdle(), c.getMaxTotal()));
        assertNotNull(c.getLogger());

        Connection connection = host.select(TelbeTixConnectionFactory.class).getConnection("F(EXB;CUSTOMERS;LIST)");
        // The close sits in finally so the connection is returned even when the assertion fails.
        try {
            assertTrue(connection.prepareStatement("F(EXB;CUSTOMERS;LIST)").executeToXMLString().contains("Rossi SpA"));
        } finally {
            connection.close();
        }
    }

    @Test
    @Timeout(20)
    void poolSizedFromConfigurationAndClosedConnectionsReused(CdiHost host) throws Exception {
        TelbeTixConnectionFactory factory = host.select(TelbeTixConnectionFactory.class);
        Connection a = factory.getConnection("A");
        Connection b = factory.getConnection("B");
        // The third borrow runs on another thread because, with both connections out, it blocks
        // until one is returned.
        CompletableFuture<Connection> third = CompletableFuture.supplyAsync(() -> factory.getConnection("C"));
        assertThrows(TimeoutException.class, () -> third.get(300, TimeUnit.MILLISECONDS)); // maxTotal 2
        a.close();
        // Closing a hands that same instance to the waiting borrower.
        assertSame(a, third.get(10, TimeUnit.SECONDS));
        b.close();
        a.close(); // maxIdle 1: b stays idle, a is dropped
        // The idle b is reused, and E then needs a new connection because a was not kept.
        assertSame(b, factory.getConnection("D"));
        Connection fresh = factory.getConnection("E");
        assertNotSame(a, fresh);
        b.close();
        fresh.close();
    }
}
