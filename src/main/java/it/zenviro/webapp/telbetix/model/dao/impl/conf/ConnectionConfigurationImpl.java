/*
 * Holds the settings a connection pool reads through the Configuration interface: server,
 * credentials, environment, CCSID, idle and total limits, and a Logger. The container fills the
 * fields by @Resource name and by @Inject before use, and each getter returns its field unchanged.
 * The setters let code outside a container fill or override the same fields.
 */
package it.zenviro.webapp.telbetix.model.dao.impl.conf;

import it.zenviro.connection.pool.Configuration;
import it.zenviro.sico.conn.Logger;

import javax.annotation.Resource;
import javax.inject.Inject;

public class ConnectionConfigurationImpl implements Configuration {

	private static final long serialVersionUID = 1L;

	@Resource(name = "serverName")
	private String serverName;

	@Resource(name = "userName")
	private String userName;

	@Resource(name = "password")
	private String password;

	@Resource(name = "environment")
	private String environment;

	/**
	 * These are Integer wrappers, here and below, so a getter returns null for any value that was
	 * neither injected nor set.
	 */
	@Resource(name = "ccsid")
	private Integer ccsid;

	@Resource(name = "minIdle")
	private Integer minIdle;

	@Resource(name = "maxIdle")
	private Integer maxIdle;

	@Resource(name = "maxTotal")
	private Integer maxTotal;

	/**
	 * This field is injected by type, not by resource name like the fields above.
	 */
	@Inject
	private Logger logger;

	@Override
	public Integer getCCSID() {
		return ccsid;
	}

	@Override
	public String getEnvironment() {
		return environment;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Integer getMaxIdle() {
		return maxIdle;
	}

	@Override
	public Integer getMaxTotal() {
		return maxTotal;
	}

	@Override
	public Integer getMinIdle() {
		return minIdle;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setCCSID(Integer ccsid) {
		this.ccsid = ccsid;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void setMinIdle(Integer minIdle) {
		this.minIdle = minIdle;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
