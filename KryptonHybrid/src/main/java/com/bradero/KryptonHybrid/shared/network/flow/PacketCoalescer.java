package com.bradero.KryptonHybrid.shared.network.flow;

import com.bradero.KryptonHybrid.mixin.network.microopt.MoveEntityPacketAccessor;
import com.bradero.KryptonHybrid.mixin.network.microopt.RotateHeadPacketAccessor;
import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaCache;
import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;

/**
 * Supersede redundant same-entity / same-blockentity packets in a flush batch before they hit
 * the wire. The batch is scanned from the end, so the last packet of each kind per key is kept.
 *
 * <p>Coalesced packets:
 * <ul>
 *   <li>{@link ClientboundSetEntityMotionPacket} - by entity id</li>
 *   <li>{@link ClientboundTeleportEntityPacket} - by entity id; move packets of a teleported
 *       entity sent before its teleport are also dropped</li>
 *   <li>{@link ClientboundSetEntityDataPacket} - by entity id; fields the last packet lacks are
 *       merged in from the earlier ones</li>
 *   <li>{@link ClientboundRotateHeadPacket} - by entity id</li>
 *   <li>rotate-only {@link ClientboundMoveEntityPacket} - by entity id</li>
 *   <li>{@link ClientboundBlockEntityDataPacket} - by block position; delta packets never
 *       supersede earlier ones</li>
 * </ul>
 */
public final class PacketCoalescer {

	private PacketCoalescer() {}

	/** Remove duplicate same-entity / same-blockEntity updates from {@code packets}. */
	public static void coalesce(List<Packet<?>> packets) {
        // Nothing to dedupe when coalescing is disabled or there are fewer than two packets.
        if (!KryptonConfig.packetCoalescingEnabled || packets.size() < 2) {
            return;
        }
		// Taken before any removal so the dropped count covers both passes.
		int before = packets.size();
        // Some maps are allocated only once their branch first matches. The reverse scan keeps
        // the LAST packet of each same-id run.
        IntOpenHashSet teleportedEntities = null;
        IntOpenHashSet seenMotion = new IntOpenHashSet();
        IntOpenHashSet seenTeleport = new IntOpenHashSet();
        Int2IntOpenHashMap dataMergeIdx = null;
        IntOpenHashSet seenHeadRot = new IntOpenHashSet();
        IntOpenHashSet seenMoveRot = new IntOpenHashSet();
        HashMap<Long, Boolean> seenBlockEntity = null;
        // Walking backwards keeps lower indexes valid after remove(i), and means the first packet
        // met per key is the latest one. Example: motion for entity 5 at indexes 2 and 7 keeps
        // index 7 and removes index 2.
        for (int i = packets.size() - 1; i >= 0; i--) {
            Packet<?> p = packets.get(i);
            if (p instanceof ClientboundSetEntityMotionPacket) {
                if (!seenMotion.add(((ClientboundSetEntityMotionPacket) p).m_133192_())) {
                    packets.remove(i);
                }
            } else if (p instanceof ClientboundTeleportEntityPacket) {
                // Only the latest teleport per entity survives, and only that one records the id
                // for the move pass below.
                if (!seenTeleport.add(((ClientboundTeleportEntityPacket) p).m_133545_())) {
                    packets.remove(i);
                } else {
                    if (teleportedEntities == null) {
                        teleportedEntities = new IntOpenHashSet();
                    }
                    teleportedEntities.add(((ClientboundTeleportEntityPacket) p).m_133545_());
                }
            } else if (p instanceof ClientboundSetEntityDataPacket) {
                ClientboundSetEntityDataPacket data = (ClientboundSetEntityDataPacket) p;
                int entityId = data.m_133159_();
                if (dataMergeIdx == null) {
                    dataMergeIdx = new Int2IntOpenHashMap();
                }
                // -1 means no later data packet for this entity has been seen yet. The kept
                // packet's place is stored counted from the end, which removals below it keep.
                int existing = dataMergeIdx.getOrDefault(entityId, -1);
                if (existing == -1) {
                    dataMergeIdx.put(entityId, packets.size() - 1 - i);
                } else {
                    // The kept packet is shared with other connections, so a merged copy takes
                    // its place: its own values, then this earlier packet's fields it lacks.
                    int keptIdx = packets.size() - 1 - existing;
                    List<SynchedEntityData.DataItem<?>> merged = new ArrayList<>();
                    IntOpenHashSet fields = new IntOpenHashSet();
                    ClientboundSetEntityDataPacket kept = (ClientboundSetEntityDataPacket) packets.get(keptIdx);
                    for (ClientboundSetEntityDataPacket from : List.of(kept, data)) {
                        // m_133158_ = getUnpackedData, null when the packet carries no fields
                        if (from.m_133158_() != null) {
                            for (SynchedEntityData.DataItem<?> item : from.m_133158_()) {
                                if (fields.add(item.m_135396_().m_135015_())) {
                                    merged.add(item);
                                }
                            }
                        }
                    }
                    FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                    buf.m_130130_(entityId);
                    SynchedEntityData.m_135358_(merged, buf);
                    packets.set(keptIdx, new ClientboundSetEntityDataPacket(buf));
                    packets.remove(i);
                }
            } else if (p instanceof ClientboundRotateHeadPacket) {
                int entityId = ((RotateHeadPacketAccessor) p).krypton$getEntityId();
                if (!seenHeadRot.add(entityId)) {
                    packets.remove(i);
                }
            } else if (p instanceof ClientboundMoveEntityPacket move) {
                // only rotate-only moves are deduped here
                if (move.m_132533_() && !move.m_132534_()) {
                    // Moves that fail this test are removed only by the teleport pass.
                    int entityId = ((MoveEntityPacketAccessor) move).krypton$getEntityId();
                    if (!seenMoveRot.add(entityId)) {
                        packets.remove(i);
                    }
                }
            } else if (p instanceof ClientboundBlockEntityDataPacket blockEntity) {
                // m_121878_ = asLong(blockPos)
                long packedPos = blockEntity.m_131704_().m_121878_();
                // A position is recorded only from a full packet. Once one is recorded, every
                // earlier packet there is dropped, full or delta, but a delta met first removes
                // nothing. In send order, full, delta, full keeps only the last full, while full,
                // delta keeps both.
                if (seenBlockEntity != null && seenBlockEntity.containsKey(packedPos)) {
                    packets.remove(i);
                } else if (!BlockEntityDeltaCache.isDelta(blockEntity.m_131708_())) {
                    // only a full (non-delta) packet supersedes earlier ones at this position
                    if (seenBlockEntity == null) {
                        seenBlockEntity = new HashMap<>();
                    }
                    seenBlockEntity.put(packedPos, Boolean.TRUE);
                }
            }
        }

        // A separate forward pass over what the first pass kept, so each move is met before or
        // after its entity's teleport in send order.
        if (teleportedEntities != null && !teleportedEntities.isEmpty()) {
            // drop relative moves of entities that were teleported later in this batch
            Iterator<Packet<?>> iterator = packets.iterator();
            while (iterator.hasNext()) {
                Packet<?> p = iterator.next();
                if (p instanceof ClientboundTeleportEntityPacket teleport) {
                    // Moves after the (only remaining) teleport build on it and are kept.
                    teleportedEntities.remove(teleport.m_133545_());
                } else if (p instanceof ClientboundMoveEntityPacket) {
                    // Every move packet before the teleport goes, including rotate-only ones
                    // the first pass kept.
                    int entityId = ((MoveEntityPacketAccessor) p).krypton$getEntityId();
                    if (teleportedEntities.contains(entityId)) {
                        iterator.remove();
                    }
                }
            }
        }
        int dropped = before - packets.size();
        if (dropped > 0) {
            NetworkTrafficStats.INSTANCE.recordCoalesceDropped(dropped);
        }
    }

}
