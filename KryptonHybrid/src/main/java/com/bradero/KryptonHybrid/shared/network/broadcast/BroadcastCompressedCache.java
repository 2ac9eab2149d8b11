/*
 * Caches compressed wire bytes for chunk and light packets on each thread, keyed by object
 * identity. It uses a 64-entry ThreadLocalIdentityCache that reads the config flag on every get
 * and put. An entry comes back only if it was stored with the same dictionary object.
 */
package com.bradero.KryptonHybrid.shared.network.broadcast;

import com.bradero.KryptonHybrid.shared.KryptonConfig;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;

public final class BroadcastCompressedCache {

	private static final int MAX_ENTRIES = 64;

	private record Wire(byte[] bytes, Object dictionary) {
	}

	private static final ThreadLocalIdentityCache<Wire> CACHE =
			new ThreadLocalIdentityCache<>(MAX_ENTRIES, () -> KryptonConfig.broadcastCompressedCacheEnabled);

	private BroadcastCompressedCache() {
	}

	public static boolean isCacheable(final Packet<?> packet) {
		return packet instanceof ClientboundLevelChunkWithLightPacket
			|| packet instanceof ClientboundLightUpdatePacket;
	}

	public static byte[] get(final Object qualified, final Object dictionary) {
		// The dictionary is compared by reference, so bytes compressed with a different dictionary
		// instance count as a miss and give null.
		final Wire wire = CACHE.get(qualified, w -> w.dictionary() == dictionary);
		return wire != null ? wire.bytes() : null;
	}

	public static void put(final Object qualified, final Object dictionary, final byte[] bytes) {
		CACHE.put(qualified, new Wire(bytes, dictionary));
	}

	public static long hits() {
		return CACHE.hits();
	}

	public static long misses() {
		return CACHE.misses();
	}

	public static void resetCounters() {
		CACHE.resetCounters();
	}
}
