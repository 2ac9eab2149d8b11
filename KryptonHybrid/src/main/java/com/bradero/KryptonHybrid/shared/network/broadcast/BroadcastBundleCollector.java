package com.bradero.KryptonHybrid.shared.network.broadcast;

import com.bradero.KryptonHybrid.shared.network.flow.PacketCoalescer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds the chunk broadcasts of one batch per player. When the batch ends, each player's packets
 * are coalesced and sent together, in order (1.19.2 has no bundle packet).
 *
 * <p>Only the server thread collects, so the state is not synchronized.</p>
 */
public final class BroadcastBundleCollector {

	private static boolean collecting;
	private static final Map<ServerPlayer, List<Packet<?>>> PENDING = new LinkedHashMap<>();

	private BroadcastBundleCollector() {
	}

	public static boolean isCollecting() {
		return collecting;
	}

	public static void beginBatch() {
		collecting = true;
	}

	/**
	 * @return true when the packet was taken into the open batch; false when no batch is open and
	 * the caller must send it itself
	 */
	public static boolean collect(ServerPlayer player, Packet<?> packet) {
		if (!collecting) {
			return false;
		}
		PENDING.computeIfAbsent(player, p -> new ArrayList<>()).add(packet);
		return true;
	}

	/** Closes the batch and sends what it holds; with no open batch it does nothing. */
	public static void endBatchAndFlush() {
		collecting = false;
		if (PENDING.isEmpty()) {
			return;
		}
		for (Map.Entry<ServerPlayer, List<Packet<?>>> entry : PENDING.entrySet()) {
			List<Packet<?>> packets = entry.getValue();
			PacketCoalescer.coalesce(packets);
			for (Packet<?> packet : packets) {
				entry.getKey().f_8906_.m_9829_(packet);
			}
		}
		PENDING.clear();
	}
}
