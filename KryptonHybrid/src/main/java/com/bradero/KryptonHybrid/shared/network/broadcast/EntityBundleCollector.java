package com.bradero.KryptonHybrid.shared.network.broadcast;

import com.bradero.KryptonHybrid.shared.network.flow.PacketCoalescer;
import com.bradero.KryptonHybrid.shared.network.motion.MotionDeltaCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerPlayerConnection;

/**
 * Holds the entity tracker sends of one batch per connection. When the batch ends, each
 * connection's packets lose redundant motion, are coalesced and are sent in order.
 *
 * <p>Only the server thread collects, so the state is not synchronized.</p>
 */
public final class EntityBundleCollector {

	private static boolean collecting;
	private static final Map<ServerPlayerConnection, List<Packet<?>>> PENDING = new LinkedHashMap<>();

	private EntityBundleCollector() {
	}

	public static void beginBatch() {
		collecting = true;
	}

	/**
	 * @return true when the packet was taken into the open batch; false when no batch is open and
	 * the caller must send it itself
	 */
	public static boolean collect(ServerPlayerConnection connection, Packet<?> packet) {
		if (!collecting) {
			return false;
		}
		PENDING.computeIfAbsent(connection, c -> new ArrayList<>()).add(packet);
		return true;
	}

	/** Closes the batch and sends what it holds; with no open batch it does nothing. */
	public static void endBatchAndFlush() {
		collecting = false;
		if (PENDING.isEmpty()) {
			return;
		}
		for (Map.Entry<ServerPlayerConnection, List<Packet<?>>> entry : PENDING.entrySet()) {
			List<Packet<?>> packets = entry.getValue();
			MotionDeltaCache.filter(entry.getKey(), packets);
			PacketCoalescer.coalesce(packets);
			for (Packet<?> packet : packets) {
				entry.getKey().m_9829_(packet);
			}
		}
		PENDING.clear();
	}
}
