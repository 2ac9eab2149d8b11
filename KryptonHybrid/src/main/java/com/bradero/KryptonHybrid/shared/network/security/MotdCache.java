package com.bradero.KryptonHybrid.shared.network.security;

/**
 * The server-list status built from the common config. Each of its callers drops it after a config
 * value changes, so the next status is built from the new values.
 */
public final class MotdCache {
	private MotdCache() {
	}

	/** This version builds no cached status, so there is nothing to drop yet. */
	public static void invalidate() {
	}
}
