package com.bradero.KryptonHybrid.shared.network.util;

import com.bradero.KryptonHybrid.shared.network.flow.ConfigurableAutoFlush;

import net.minecraft.server.level.ServerPlayer;

/**
 * Switches a player's connection between flushing after every send and holding its sends. The
 * flush-consolidation mixin makes every connection a {@link ConfigurableAutoFlush}.
 */
public final class AutoFlushUtil {

	private AutoFlushUtil() {
	}

	public static void setAutoFlush(ServerPlayer player, boolean autoFlush) {
		((ConfigurableAutoFlush) player.f_8906_.f_9742_).setShouldAutoFlush(autoFlush);
	}

	public static boolean isAutoFlushing(ServerPlayer player) {
		return ((ConfigurableAutoFlush) player.f_8906_.f_9742_).isAutoFlushing();
	}
}
