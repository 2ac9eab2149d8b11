package com.bradero.KryptonHybrid.shared.network.blockentity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * One player's view of the block entities it was sent: the last full tag per packed position.
 * A delta tag carries a marker key, the changed keys with their new values, and a list of the
 * removed keys; the client rebuilds the full tag from its own copy of the base.
 */
public final class BlockEntityDeltaCache {

	private static final String DELTA_MARKER = "krypton:delta";
	private static final String REMOVED_KEYS = "krypton:removed";

	private final Long2ObjectMap<CompoundTag> bases = new Long2ObjectOpenHashMap<>();

	/**
	 * @return null when nothing changed since the last tag sent for this position, the given full
	 * tag itself when no base is known yet, or else a delta against the base
	 */
	public CompoundTag computeDelta(long packedPos, CompoundTag full) {
		CompoundTag base = this.bases.put(packedPos, full.m_6426_());
		if (base == null) {
			return full;
		}
		if (base.equals(full)) {
			return null;
		}
		CompoundTag delta = new CompoundTag();
		delta.m_128365_(DELTA_MARKER, ByteTag.m_128266_((byte) 1));
		for (String key : full.m_128431_()) {
			Tag value = full.m_128423_(key);
			if (!Objects.equals(base.m_128423_(key), value)) {
				delta.m_128365_(key, value.m_6426_());
			}
		}
		ListTag removed = new ListTag();
		for (String key : base.m_128431_()) {
			if (!full.m_128441_(key)) {
				removed.add(StringTag.m_129297_(key));
			}
		}
		if (!removed.isEmpty()) {
			delta.m_128365_(REMOVED_KEYS, removed);
		}
		return delta;
	}

	/** Forgets the base at this packed position, so its next update is sent in full. */
	public void forget(long packedPos) {
		this.bases.remove(packedPos);
	}

	/** Forgets the bases inside a chunk, so the next update of each is sent in full. */
	public void evictChunk(int chunkX, int chunkZ) {
		this.bases.keySet().removeIf(packed -> {
			BlockPos pos = BlockPos.m_122022_(packed);
			return pos.m_123341_() >> 4 == chunkX && pos.m_123343_() >> 4 == chunkZ;
		});
	}

	public static boolean isDelta(CompoundTag tag) {
		return tag != null && tag.m_128441_(DELTA_MARKER);
	}

	/** Applies a delta to a copy of the base, in place: removed keys go, changed keys are set. */
	public static void applyDelta(CompoundTag base, CompoundTag delta) {
		ListTag removed = delta.m_128437_(REMOVED_KEYS, Tag.TAG_STRING);
		for (int i = 0; i < removed.size(); i++) {
			base.m_128473_(removed.m_128778_(i));
		}
		for (String key : delta.m_128431_()) {
			if (!key.equals(DELTA_MARKER) && !key.equals(REMOVED_KEYS)) {
				base.m_128365_(key, delta.m_128423_(key).m_6426_());
			}
		}
	}
}
