package com.bradero.KryptonHybrid.shared.network.flow;

import com.bradero.KryptonHybrid.shared.network.util.AutoFlushUtil;

import io.netty.channel.Channel;

import net.minecraft.server.level.ServerPlayer;

/**
 * Re-arms a player's auto-flush on the channel's event loop instead of at once, so the flush runs
 * after the writes already queued there and any that arrive before the task runs.
 */
public final class MicroBatchFlusher {

	private MicroBatchFlusher() {
	}

	public static void scheduleFlush(ServerPlayer player) {
		Channel channel = player.f_8906_.f_9742_.channel();
		// Without a channel there is nothing queued to wait for.
		if (channel == null) {
			AutoFlushUtil.setAutoFlush(player, true);
			return;
		}
		channel.eventLoop().execute(() -> AutoFlushUtil.setAutoFlush(player, true));
	}
}
