package com.telbetix.data;

import it.zenviro.connection.pool.Configuration;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.TelbeTixException;

import java.util.logging.Logger;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * Hands out connections to the configured server from one pool for the whole application. The
 * pool is created on the first request, sized from the configuration's minIdle, maxIdle and
 * maxTotal (a null size keeps the pool's default), and filled up to minIdle at once. When all
 * maxTotal connections are out, a request waits for one to be closed, with no time limit (the
 * pool's default).
 */
@ApplicationScoped
public class TelbeTixConnectionFactory {

    /**
     * Fine level only, so the FUN text is built just when that level is enabled.
     */
    private static final Logger LOGGER = Logger.getLogger(TelbeTixConnectionFactory.class.getName());

    @Inject
    private Configuration configuration;

    private GenericObjectPool<Connection> pool;

    /**
     * Borrows a connection for a FUN; the caller closes it, which returns it to the pool.
     *
     * @param fun the FUN the connection is for
     * @throws TelbeTixException when the pool cannot be created or cannot give a connection
     */
    public Connection getConnection(String fun) {
        LOGGER.fine(() -> "Connection for " + fun);
        try {
            return pool().borrowObject();
        } catch (Exception e) {
            // Pool creation and borrowing throw checked exceptions; all of them reach the caller
            // wrapped in a TelbeTixException.
            throw new TelbeTixException(e);
        }
    }

    /**
     * Synchronized so that two first requests made at the same time cannot each build a pool.
     */
    private synchronized GenericObjectPool<Connection> pool() throws Exception {
        if (pool == null) {
            GenericObjectPool<Connection> p = new GenericObjectPool<>(new BasePooledObjectFactory<Connection>() {
                @Override
                public Connection create() {
                    // Reads the field when each connection is made, not when the factory is built.
                    return new Connection(configuration, pool);
                }

                @Override
                public PooledObject<Connection> wrap(Connection connection) {
                    return new DefaultPooledObject<>(connection);
                }
            });
            // A null setting leaves the pool's own default in place.
            if (configuration.getMaxTotal() != null) {
                p.setMaxTotal(configuration.getMaxTotal());
            }
            if (configuration.getMaxIdle() != null) {
                p.setMaxIdle(configuration.getMaxIdle());
            }
            if (configuration.getMinIdle() != null) {
                p.setMinIdle(configuration.getMinIdle());
            }
            // Assigned before preparePool, because preparePool creates the minIdle connections and
            // each one reads the field; done the other way round, they would get a null pool.
            pool = p;
            pool.preparePool();
        }
        return pool;
    }
}
