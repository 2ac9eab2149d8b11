package com.bradero.KryptonHybrid.shared.network.chunk;

import com.bradero.KryptonHybrid.shared.KryptonConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Per-client Delayed Chunk Caching.
 *
 * <p>Tracks which chunks were sent to each client. When a sent chunk leaves the server's view
 * range but is still within the client's range, it is parked in a per-client cache instead of
 * being forgotten, so re-entering it can skip the full chunk resend.
 *
 * <p>A cached entry is verified against the live chunk's change stamp on re-entry: chunks changed
 * after they were cached fail verification and fall back to the normal full-chunk send.
 */
public final class DelayedChunkCache {

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final DelayedChunkCache INSTANCE = new DelayedChunkCache();

    /**
     * HIT and STALE both mean an entry existed and was removed; NOT_CACHED means no entry was
     * present.
     */
    public enum Result { NOT_CACHED, HIT, STALE }

    /**
     * @param cachedAtMs wall-clock time the chunk entered the cache (timeout base)
     * @param stamp      change stamp taken when the chunk was cached; a chunk's current stamp
     *                   greater than this means the chunk was changed while cached
     */
    private record Entry(long cachedAtMs, long stamp) {
    }

    /**
     * Records sent chunks and cached entries for one dimension only. Packed positions carry no
     * dimension, so bind() clears both when the dimension changes, preventing false matches.
     */
    private static final class ClientState {
        ResourceKey<Level> dimension;
        final LongOpenHashSet sent = new LongOpenHashSet();
        /**
         * The linked map keeps insertion order, so sweeps visit entries in the order they were
         * cached. Re-caching a key replaces its entry and restarts its timeout.
         */
        final Long2ObjectLinkedOpenHashMap<Entry> cached = new Long2ObjectLinkedOpenHashMap<>();

        ClientState(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }

        void bind(ResourceKey<Level> dimension) {
            if (!this.dimension.equals(dimension)) {
                this.sent.clear();
                this.cached.clear();
                this.dimension = dimension;
            }
        }
    }

    /**
     * Weak keys let a state go away once its connection is no longer referenced, without an
     * explicit remove.
     */
    private final WeakHashMap<ServerGamePacketListenerImpl, ClientState> clients = new WeakHashMap<>();

    private DelayedChunkCache() {
    }

    /**
     * Returns null when there is no connection, or when there is no state and create is false.
     * Only onSent creates state, so chunks are tracked only after a first send. A returned state
     * has always been bound to the given dimension.
     */
    private ClientState state(ServerPlayer player, ResourceKey<Level> dimension, boolean create) {
        ServerGamePacketListenerImpl connection = player.f_8906_;
        if (connection == null) {
            return null;
        }
        ClientState state = this.clients.get(connection);
        if (state == null) {
            if (!create) {
                return null;
            }
            state = new ClientState(dimension);
            this.clients.put(connection, state);
        }
        state.bind(dimension);
        return state;
    }

    /** Chebyshev radius from the player center inside which the client can hold loaded chunks. */
    private static int clientRadius(ServerPlayer player) {
        // Example: a value of 10 gives a radius of 13. Values below 2 count as 2, so the radius is
        // at least 5.
        return Math.max(2, player.f_8924_.m_6846_().m_11312_()) + 3;
    }

    /**
     * Inclusive square test. A radius of 13 covers a 27 by 27 area of positions.
     */
    private static boolean withinClientRange(long packedPos, int centerX, int centerZ, int radius) {
        return Math.abs(ChunkPos.m_45592_(packedPos) - centerX) <= radius
                && Math.abs(ChunkPos.m_45602_(packedPos) - centerZ) <= radius;
    }

    /** Bookkeeping: a chunk's data was (re)sent to the client. Runs even when caching is off. */
    public void onSent(ServerPlayer player, ChunkPos pos) {
        // Uses the player's current dimension. A state bound to another dimension is cleared here.
        ClientState state = this.state(player, player.m_9236_().m_46472_(), true);
        if (state != null) {
            state.sent.add(pos.m_45588_());
        }
    }

    /** The client dropped the chunk: forget that it was sent and drop any cache entry for it. */
    public void onForgotten(ServerPlayer player, ChunkPos pos) {
        ClientState state = this.state(player, player.m_9236_().m_46472_(), false);
        if (state != null) {
            long packed = pos.m_45588_();
            state.sent.remove(packed);
            state.cached.remove(packed);
        }
    }

    /**
     * A previously sent chunk left the view range: park it in the cache.
     *
     * @return true when the chunk was cached and the normal "forget" handling should be
     *         suppressed (the chunk stays loaded client-side for a later re-entry).
     */
    public boolean onChunkLeave(ServerPlayer player, ResourceKey<Level> dimension, ChunkPos pos) {
        // Disabled: report false so the caller runs the normal forget handling.
        if (!KryptonConfig.dccEnabled) {
            return false;
        }
        ClientState state = this.state(player, dimension, false);
        if (state == null) {
            return false;
        }
        long packed = pos.m_45588_();
        if (!state.sent.contains(packed)) {
            return false; // never fully sent to this client: nothing worth caching
        }
        SectionPos center = player.m_8965_();
        if (!withinClientRange(packed, center.m_123170_(), center.m_123222_(), clientRadius(player))) {
            return false; // outside the client's range: the client drops it anyway
        }
        // A limit of zero or less means nothing is ever cached.
        if (state.cached.size() >= KryptonConfig.dccSizeLimit) {
            return false; // cache full: fall back to the normal handling for this one
        }
        // The stamp taken now is the baseline onChunkEnter compares the chunk's live stamp
        // against.
        state.cached.put(packed, new Entry(System.currentTimeMillis(), ChunkChangeStamp.next()));
        return true;
    }

    /**
     * A cached chunk re-entered the view range.
     *
     * @param chunk the loaded chunk, or null if it is not available
     */
    public Result onChunkEnter(ServerPlayer player, ResourceKey<Level> dimension, ChunkPos pos, LevelChunk chunk) {
        ClientState state = this.state(player, dimension, false);
        if (state == null) {
            return Result.NOT_CACHED;
        }
        // The entry is consumed whether or not it verifies, so a second call for the same position
        // returns NOT_CACHED.
        Entry entry = state.cached.remove(pos.m_45588_());
        if (entry == null) {
            return Result.NOT_CACHED;
        }
        // A missing chunk, or caching switched off since the entry was parked, reports STALE so
        // the caller does a full send. The cast requires every LevelChunk to implement
        // ChunkChangeStamp.
        if (KryptonConfig.dccEnabled && chunk != null && ((ChunkChangeStamp) chunk).krypton$changeStamp() <= entry.stamp()) {
            return Result.HIT;
        }
        return Result.STALE;
    }

    /** Drops cached entries outside the client's range around the given center and reports each to the callback. */
    public void evictOutsideClientRange(ServerPlayer player, ResourceKey<Level> dimension,
                                        int centerX, int centerZ, BiConsumer<ServerPlayer, ChunkPos> evictCallback) {
        ClientState state = this.state(player, dimension, false);
        if (state == null || state.cached.isEmpty()) {
            return;
        }
        int radius = clientRadius(player);
        // Positions are collected and callbacks run after iteration, so a callback that calls back
        // into this cache cannot modify the map mid-iteration.
        LongArrayList evicted = null;
        ObjectIterator<Long2ObjectMap.Entry<Entry>> iter = Long2ObjectMaps.fastIterator(state.cached);
        while (iter.hasNext()) {
            long packedPos = iter.next().getLongKey();
            if (!withinClientRange(packedPos, centerX, centerZ, radius)) {
                iter.remove();
                if (evicted == null) {
                    evicted = new LongArrayList();
                }
                evicted.add(packedPos);
            }
        }
        if (evicted != null) {
            for (int i = 0; i < evicted.size(); i++) {
                evictCallback.accept(player, new ChunkPos(evicted.getLong(i)));
            }
        }
    }

    /** Sweep for the given dimension: evicts timed-out and out-of-range entries, or all of them when caching is off. */
    public void tick(ResourceKey<Level> dimension, Iterable<ServerPlayer> players,
                     BiConsumer<ServerPlayer, ChunkPos> evictCallback) {
        long now = System.currentTimeMillis();
        // A timeout of 0 expires every entry on the first sweep, since the elapsed time is
        // normally at least 0.
        long timeoutMs = KryptonConfig.dccTimeoutSeconds * 1000L;
        // Read once so a whole sweep uses one setting.
        boolean enabled = KryptonConfig.dccEnabled;

        for (ServerPlayer player : players) {
            // Binding to this dimension clears a state recorded for another dimension.
            ClientState state = this.state(player, dimension, false);
            if (state == null || state.cached.isEmpty()) {
                continue;
            }
            SectionPos center = player.m_8965_();
            int radius = clientRadius(player);
            LongArrayList evicted = null;
            ObjectIterator<Long2ObjectMap.Entry<Entry>> iter = Long2ObjectMaps.fastIterator(state.cached);
            while (iter.hasNext()) {
                Long2ObjectMap.Entry<Entry> entry = iter.next();
                long packedPos = entry.getLongKey();
                boolean tooFar = !withinClientRange(packedPos, center.m_123170_(), center.m_123222_(), radius);
                boolean expired = now - entry.getValue().cachedAtMs() >= timeoutMs;
                // With caching off every entry is evicted, so parked chunks are handed back
                // through the callback.
                if (!enabled || tooFar || expired) {
                    iter.remove();
                    if (evicted == null) {
                        evicted = new LongArrayList();
                    }
                    evicted.add(packedPos);
                }
            }
            if (evicted != null) {
                for (int i = 0; i < evicted.size(); i++) {
                    evictCallback.accept(player, new ChunkPos(evicted.getLong(i)));
                }
            }
        }
    }
}
