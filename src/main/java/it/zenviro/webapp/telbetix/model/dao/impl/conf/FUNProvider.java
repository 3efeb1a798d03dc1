package it.zenviro.webapp.telbetix.model.dao.impl.conf;

/**
 * Supplies the FUN template stored under a key.
 */
public interface FUNProvider {

	/**
	 * @return the template, a MessageFormat pattern, or null for an unknown key
	 */
	String getFUN(String funKey);
}
