// Stand-in for Minecraft 1.19.2's PacketUtils (test host; not the game's code).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.util.thread.BlockableEventLoop;

public class PacketUtils {
	/** ensureRunningOnSameThread: off the main thread the packet is queued there and handling stops here. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <T extends PacketListener> void m_131363_(Packet<T> packet, T listener, BlockableEventLoop<?> executor) {
		if (!executor.isSameThread()) {
			executor.execute(() -> {
				if (listener.m_6198_().isConnected()) {
					packet.m_5797_(listener);
				}
			});
			throw RunningOnDifferentThreadException.RUNNING_ON_DIFFERENT_THREAD;
		}
	}
}
