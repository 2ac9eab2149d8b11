package com.bradero.KryptonHybrid.shared.network.broadcast;

/** The per-tick caches of broadcast packets; their entries live for one server tick. */
public final class BroadcastSerializationCache {

	private BroadcastSerializationCache() {
	}

	/** Moves every per-tick cache on, so entries of the last tick are dropped at their next use. */
	public static void onServerTick() {
		ThreadLocalIdentityCache.nextTick();
	}
}
