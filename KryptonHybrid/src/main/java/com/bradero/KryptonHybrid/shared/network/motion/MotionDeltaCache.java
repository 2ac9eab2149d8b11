package com.bradero.KryptonHybrid.shared.network.motion;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.network.ServerPlayerConnection;

/**
 * Drops a {@link ClientboundSetEntityMotionPacket} whose velocity is within a tolerance of the last
 * one <em>actually sent</em> for that entity, to that player.  A new velocity outside the tolerance,
 * or the entity coming to rest (0/0/0), is always sent.
 * <p>
 * State persists across server ticks, per connection and entity id.  Dropped packets do not update
 * the stored state, so each packet is compared against the last value sent.
 */
public final class MotionDeltaCache {

    /** Last velocity we actually sent. */
    private static final class MotionState {
        double xa, ya, za;

        MotionState(double xa, double ya, double za) {
            this.xa = xa;
            this.ya = ya;
            this.za = za;
        }
    }

    /**
     * Weak keys drop an entry once its connection is otherwise unreferenced. Entity ids leave only
     * through forget. The map is not synchronized, so filter and forget must not run concurrently.
     */
    private static final WeakHashMap<ServerPlayerConnection, Int2ObjectOpenHashMap<MotionState>> MOTION =
            new WeakHashMap<>();

    private MotionDeltaCache() {}

    /**
     * Drop redundant motion packets from {@code packets} for this {@code conn}.  Each packet is
     * compared against the last one sent for its entity.  Returns the count dropped.
     *
     * <p>Tolerance is per axis; the configured threshold is divided by 8000.
     */
    public static int filter(ServerPlayerConnection conn, List<Packet<?>> packets) {
        if (!KryptonConfig.motionDeltaEnabled || conn == null || packets.isEmpty()) {
            return 0;
        }
        int dropped = 0;
        // Negative thresholds clamp to 0, which still drops exact repeats. Example: a threshold of
        // 8 gives 0.001 per axis.
        double motionThresh = Math.max(0, KryptonConfig.motionDeltaThreshold) / 8000.0;
        // per-entity cache is looked up lazily, once the batch actually has a motion packet
        Int2ObjectOpenHashMap<MotionState> motionMap = null;
        Iterator<Packet<?>> iterator = packets.iterator();
        while (iterator.hasNext()) {
            Packet<?> p = iterator.next();
            if (p instanceof ClientboundSetEntityMotionPacket) {
                if (motionMap == null) {
                    // Only connections whose batch has a motion packet get an entry.
                    motionMap = MOTION.computeIfAbsent(conn, k -> new Int2ObjectOpenHashMap<>());
                }
                ClientboundSetEntityMotionPacket motion = (ClientboundSetEntityMotionPacket) p;
                MotionState lastSent = motionMap.get(motion.m_133192_());
                double xa = motion.m_133195_();
                double ya = motion.m_133196_();
                double za = motion.m_133197_();
                // resting (0/0/0) is always sent; otherwise drop within per-axis tolerance.
                boolean rest = xa == 0.0 && ya == 0.0 && za == 0.0;
                // Example with tolerance 0.001: 0.5 is sent, 0.5008 is dropped, and 0.5015 is sent
                // because it is compared with 0.5, not 0.5008.
                if (lastSent != null && !rest
                        && Math.abs(xa - lastSent.xa) <= motionThresh
                        && Math.abs(ya - lastSent.ya) <= motionThresh
                        && Math.abs(za - lastSent.za) <= motionThresh) {
                    iterator.remove();
                    dropped++;
                } else if (lastSent == null) {
                    // The first packet for an entity is always sent and becomes the baseline.
                    motionMap.put(motion.m_133192_(), new MotionState(xa, ya, za));
                } else {
                    // A resting packet also lands here, so the next moving packet is measured
                    // against 0/0/0.
                    lastSent.xa = xa;
                    lastSent.ya = ya;
                    lastSent.za = za;
                }
            }
        }
        if (dropped > 0) {
            NetworkTrafficStats.INSTANCE.recordCoalesceDropped(dropped);
        }
        return dropped;
    }

    /**
     * Forget {@code entityId} for {@code conn}: its next motion packet is then always sent (treated as
     * a first appearance).
     */
    public static void forget(ServerPlayerConnection conn, int entityId) {
        // An unknown connection gets no entry created here.
        Int2ObjectOpenHashMap<MotionState> motions = MOTION.get(conn);
        if (motions != null) {
            motions.remove(entityId);
        }
    }

}
