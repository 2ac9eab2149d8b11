package com.bradero.KryptonHybrid.shared.network.flow;

import com.bradero.KryptonHybrid.shared.network.util.AutoFlushUtil;

import net.minecraft.server.level.ServerPlayer;

/**
 * Re-arms a player's auto-flush at the end of a group. The request is made on the calling thread,
 * so the requested and the applied state stay in step and a window opened next finds it; the
 * connection applies it on the channel's event loop, so the flush runs after the writes already
 * queued there.
 */
public final class MicroBatchFlusher {

	private MicroBatchFlusher() {
	}

	public static void scheduleFlush(ServerPlayer player) {
		AutoFlushUtil.setAutoFlush(player, true);
	}
}
