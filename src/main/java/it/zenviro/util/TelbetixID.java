package it.zenviro.util;

import java.util.UUID;

/**
 * Generates unique identifiers for component keys and service instances.
 */
public final class TelbetixID {

	private TelbetixID() {
	}

	/**
	 * A new random UUID in its 36-character text form, for example
	 * "3f2c9a1e-8b7d-4c2e-9f10-5a6b7c8d9e0f": only hex digits and '-', so it can go inside a FUN
	 * or a component id unescaped.
	 */
	public static String nextUUID() {
		// A type 4 UUID from a strong random source; a repeat is only chance.
		return UUID.randomUUID().toString();
	}
}
