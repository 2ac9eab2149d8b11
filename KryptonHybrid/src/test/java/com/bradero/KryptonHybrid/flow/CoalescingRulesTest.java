/*
 * Tests PacketCoalescer.coalesce, which rewrites a list of outgoing packets in place, and
 * MotionDeltaCache.filter, which removes motion packets too close to the last one sent and returns
 * how many it removed. Both work on plain lists with no server. The coalescer rules shown are
 * these: for an entity, only the last packet of each kind survives; entity data packets merge; a
 * teleport removes earlier moves; a full block entity packet supersedes earlier ones for its
 * position.
 */
package com.bradero.KryptonHybrid.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaCache;
import com.bradero.KryptonHybrid.shared.network.flow.PacketCoalescer;
import com.bradero.KryptonHybrid.shared.network.motion.MotionDeltaCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.junit.jupiter.api.Test;

/** The coalescer's rules and the motion filter, on plain packet lists. */
class CoalescingRulesTest {
	/**
	 * Built without a level, the armor stand only supplies an id and stands in for the packets
	 * that take an entity; id + 1 plays a second entity.
	 */
	private final ArmorStand entity = new ArmorStand(null);
	private final int id = entity.m_19879_();

	/**
	 * coalesce edits its list in place, and List.of is immutable, so the packets are copied into
	 * an ArrayList first.
	 */
	private static List<Packet<?>> coalesced(Packet<?>... packets) {
		List<Packet<?>> list = new ArrayList<>(List.of(packets));
		PacketCoalescer.coalesce(list);
		return list;
	}

	@Test
	void lastOfEachKindIsKept() {
		Packet<?> pos = new ClientboundMoveEntityPacket.Pos(id, (short) 1, (short) 0, (short) 0);
		Packet<?> motion = new ClientboundSetEntityMotionPacket(id, 0.2, 0, 0);
		Packet<?> head = new ClientboundRotateHeadPacket(entity, (byte) 2);
		Packet<?> rot = new ClientboundMoveEntityPacket.Rot(id, (byte) 2, (byte) 0);
		// The first motion, head and rotation packets are replaced by later ones of the same kind
		// and are removed. The survivors keep their relative order. Pos and Rot are both
		// MoveEntity packets, yet both remain, so they count as separate kinds.
		assertEquals(List.of(pos, motion, head, rot), coalesced(
				new ClientboundSetEntityMotionPacket(id, 0.1, 0, 0), new ClientboundRotateHeadPacket(entity, (byte) 1),
				new ClientboundMoveEntityPacket.Rot(id, (byte) 1, (byte) 0), pos, motion, head, rot));
	}

	@Test
	void entityDataPacketsMergeIntoTheLastWithItsValuesWinning() {
		List<Packet<?>> batch = coalesced(
				new ClientboundSetEntityDataPacket(id, List.of(new SynchedEntityData.DataItem<>(Entity.DATA_CUSTOM_NAME, "a"),
						new SynchedEntityData.DataItem<>(Entity.DATA_SILENT, true))),
				new ClientboundSetEntityDataPacket(id + 1, List.of(new SynchedEntityData.DataItem<>(Entity.DATA_CUSTOM_NAME, "other"))),
				new ClientboundSetEntityDataPacket(id, List.of(new SynchedEntityData.DataItem<>(Entity.DATA_CUSTOM_NAME, "b"))));
		// The two packets for id collapse into one, which stays at the place of the last one,
		// after the other entity's packet.
		assertEquals(2, batch.size());
		// Collects the merged packet's fields by id. The later packet sets the name to "b" and
		// wins; the silent flag, present only in the earlier packet, is carried over.
		Map<Integer, Object> fields = new HashMap<>();
		((ClientboundSetEntityDataPacket) batch.get(1)).m_133158_().forEach(item -> fields.put(item.m_135396_().m_135015_(), item.getValue()));
		assertEquals(Map.of(Entity.DATA_CUSTOM_NAME.id(), "b", Entity.DATA_SILENT.id(), true), fields);
	}

	@Test
	void teleportDropsTheEntitysEarlierMovesOnly() {
		Packet<?> teleport = new ClientboundTeleportEntityPacket(entity);
		Packet<?> otherMove = new ClientboundMoveEntityPacket.Pos(id + 1, (short) 1, (short) 0, (short) 0);
		Packet<?> after = new ClientboundMoveEntityPacket.PosRot(id, (short) 1, (short) 0, (short) 0, (byte) 1, (byte) 0);
		// Of the five packets, the Pos for id before the teleport goes, and so does the earlier of
		// the two teleports. The other entity's move and the move after the kept teleport remain.
		assertEquals(List.of(otherMove, teleport, after), coalesced(new ClientboundMoveEntityPacket.Pos(id, (short) 1, (short) 0, (short) 0),
				otherMove, new ClientboundTeleportEntityPacket(entity), teleport, after));
	}

	@Test
	void fullBlockEntityPacketSupersedesEarlierOnesButADeltaDoesNot() {
		BlockPos at = new BlockPos(1, 64, 1);
		BlockEntityDeltaCache cache = new BlockEntityDeltaCache();
		CompoundTag first = new CompoundTag();
		first.m_128359_("Text1", "a");
		CompoundTag second = new CompoundTag();
		second.m_128359_("Text1", "b");
		// The first call records the sign's full tag as the cache's baseline, so the next call
		// yields a delta from "a" to "b".
		cache.computeDelta(at.m_121878_(), first);
		Packet<?> full = new ClientboundBlockEntityDataPacket(at, BlockEntityType.SIGN, first);
		Packet<?> delta = new ClientboundBlockEntityDataPacket(at, BlockEntityType.SIGN, cache.computeDelta(at.m_121878_(), second));
		Packet<?> lastFull = new ClientboundBlockEntityDataPacket(at, BlockEntityType.SIGN, second);
		// The last full packet carries the complete state, so it replaces both the earlier full
		// packet and the delta.
		assertEquals(List.of(lastFull), coalesced(full, delta, lastFull));
		// Without a later full packet, the delta is kept; it only makes sense on top of the full
		// packet before it.
		assertEquals(List.of(full, delta), coalesced(full, delta));
	}

	@Test
	void motionWithinThresholdIsDroppedPastItOrAtRestIsSent() {
		int threshold = KryptonConfig.motionDeltaThreshold;
		// The threshold is static config shared with other tests, so it is set here and restored
		// in the finally block.
		KryptonConfig.motionDeltaThreshold = 8;
		try {
			// A stub connection with no player whose send discards every packet; the filter only
			// needs a connection to pass.
			ServerPlayerConnection conn = new ServerPlayerConnection() {
				@Override
				public ServerPlayer m_142253_() {
					return null;
				}

				@Override
				public void m_9829_(Packet<?> packet) {
				}
			};
			// The tolerance is 8 / 8000 = 0.001 per axis, measured from the last motion sent.
			double[] sent = {0.5, 0.5008, 0.5015, 0.5024};
			// Traced: 0.5 is the first motion and is sent. 0.5008 is 0.0008 from 0.5 and is
			// dropped. 0.5015 is 0.0015 from 0.5, the last motion sent, and is sent, although it
			// is only 0.0007 from the dropped 0.5008.
			int[] dropped = {0, 1, 0, 0};
			for (int i = 0; i < sent.length; i++) {
				List<Packet<?>> batch = new ArrayList<>(List.of(new ClientboundSetEntityMotionPacket(id, sent[i], 0, 0)));
				assertEquals(dropped[i], MotionDeltaCache.filter(conn, batch), "motion " + sent[i]);
			}
			List<Packet<?>> rest = new ArrayList<>(List.of(new ClientboundSetEntityMotionPacket(id + 1, 0.0005, 0, 0),
					new ClientboundSetEntityMotionPacket(id + 1, 0, 0, 0)));
			// Entity id + 1 has no baseline, so 0.0005 is sent. The zero that follows is within
			// 0.001 of it, yet it is not dropped, so neither packet is removed.
			assertEquals(0, MotionDeltaCache.filter(conn, rest), "coming to rest is always sent");
		} finally {
			KryptonConfig.motionDeltaThreshold = threshold;
		}
	}
}
