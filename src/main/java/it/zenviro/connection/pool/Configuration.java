package it.zenviro.connection.pool;

import it.zenviro.sico.conn.Logger;

import java.io.Serializable;

/**
 * The settings of the connections to the server: where it is, the credentials sent with each FUN,
 * the sizes of the connection pool and the logger of the calls. A setting that is not configured
 * is null.
 */
public interface Configuration extends Serializable {

	/**
	 * @return the character set id of the server, or null
	 */
	Integer getCCSID();

	/**
	 * @return the environment sent with each FUN, or null
	 */
	String getEnvironment();

	/**
	 * @return the logger of the FUNs sent and of their answer times
	 */
	Logger getLogger();

	/**
	 * @return the most idle connections the pool keeps, or null for the pool's default
	 */
	Integer getMaxIdle();

	/**
	 * @return the most connections the pool hands out at once, or null for the pool's default
	 */
	Integer getMaxTotal();

	/**
	 * @return the fewest idle connections the pool keeps ready, or null for the pool's default
	 */
	Integer getMinIdle();

	/**
	 * @return the password sent with each FUN, or null
	 */
	String getPassword();

	/**
	 * @return the server as host:port, e.g. "127.0.0.1:8123"
	 */
	String getServerName();

	/**
	 * @return the user sent with each FUN, or null
	 */
	String getUserName();
}
