package com.bradero.KryptonHybrid.shared.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The server's cumulative traffic counters since it started, sent to a client that asked. Rates,
 * averages and shares are derived here from the counters; a value with nothing to divide by is
 * NaN, which the UI shows as "--".
 *
 * <p>Per-mod attribution ({@code topMods}) and the security counters are carried for the
 * dashboard, but this version measures neither: the server sends an empty list, security off and
 * zeros.
 */
public record StatsSnapshotPayload(
        long elapsedSeconds,
        long bytesSentOriginal,
        long bytesSentWire,
        long bytesReceived,
        long packetsSent,
        long packetsReceived,
        long coalesceDropped,
        long consolidatedFlushes,
        long consolidatedFlushPackets,
        List<ModEntry> topMods,
        boolean securityEnabled,
        long secConnectionsRateLimited,
        long secStatusRequestsDropped,
        long secLegacyQueriesDropped,
        long secHandshakesRejected,
        long secTimeouts,
        long secPacketsSizeRejected,
        long secReadLimitRejected,
        long secNullFramesDropped,
        long secDecompressionBombs,
        long secAnomalyEvents,
        long secAnomalyDisconnects,
        long secWritesDropped,
        long secWatermarkBreaches
) {
    /** Bytes and packets one mod sent, before compression. */
    public record ModEntry(String modId, long bytes, long packets) {
    }

    /** Share of the original bytes that compression saved, in percent. */
    public double savingPercent() {
        return bytesSentOriginal > 0L ? (1.0 - (double) bytesSentWire / bytesSentOriginal) * 100.0 : Double.NaN;
    }

    /** Negative when the wire carried more than the original. */
    public long savedBytes() {
        return bytesSentOriginal - bytesSentWire;
    }

    /** Wire size over original size. */
    public double compressionRatio() {
        return bytesSentOriginal > 0L ? (double) bytesSentWire / bytesSentOriginal : Double.NaN;
    }

    public double wireBytesPerSecond() {
        return perSecond(bytesSentWire);
    }

    public double receivedBytesPerSecond() {
        return perSecond(bytesReceived);
    }

    public double packetsSentPerSecond() {
        return perSecond(packetsSent);
    }

    public double averageOriginalPacketBytes() {
        return packetsSent > 0L ? (double) bytesSentOriginal / packetsSent : Double.NaN;
    }

    public double averageWirePacketBytes() {
        return packetsSent > 0L ? (double) bytesSentWire / packetsSent : Double.NaN;
    }

    public double averageReceivedPacketBytes() {
        return packetsReceived > 0L ? (double) bytesReceived / packetsReceived : Double.NaN;
    }

    /** Packets carried by each consolidated flush; 0 before the first one. */
    public double packetsPerFlush() {
        return consolidatedFlushes > 0L ? (double) consolidatedFlushPackets / consolidatedFlushes : 0.0;
    }

    /** Flushes avoided: a consolidated flush of n packets saves n - 1 of n. */
    public double flushSavingPercent() {
        return consolidatedFlushPackets > 0L
                ? (consolidatedFlushPackets - consolidatedFlushes) * 100.0 / consolidatedFlushPackets : Double.NaN;
    }

    /** Packets dropped by coalescing, out of those sent plus those dropped. */
    public double coalesceDropRatePercent() {
        long total = packetsSent + coalesceDropped;
        return total > 0L ? coalesceDropped * 100.0 / total : Double.NaN;
    }

    public int trackedModCount() {
        return topMods.size();
    }

    public long totalTrackedModBytes() {
        long total = 0L;
        for (ModEntry entry : topMods) {
            total += entry.bytes();
        }
        return total;
    }

    public long totalTrackedModPackets() {
        long total = 0L;
        for (ModEntry entry : topMods) {
            total += entry.packets();
        }
        return total;
    }

    /** Share of the original bytes that is attributed to a mod. */
    public double trackedCoveragePercent() {
        return topMods.isEmpty() || bytesSentOriginal <= 0L
                ? Double.NaN : totalTrackedModBytes() * 100.0 / bytesSentOriginal;
    }

    public long securityTotalEvents() {
        return secConnectionsRateLimited + secStatusRequestsDropped + secLegacyQueriesDropped
                + secHandshakesRejected + secTimeouts + secPacketsSizeRejected + secReadLimitRejected
                + secNullFramesDropped + secDecompressionBombs + secAnomalyEvents + secAnomalyDisconnects
                + secWritesDropped + secWatermarkBreaches;
    }

    private double perSecond(long total) {
        return elapsedSeconds > 0L ? (double) total / elapsedSeconds : Double.NaN;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130103_(elapsedSeconds);
        buf.m_130103_(bytesSentOriginal);
        buf.m_130103_(bytesSentWire);
        buf.m_130103_(bytesReceived);
        buf.m_130103_(packetsSent);
        buf.m_130103_(packetsReceived);
        buf.m_130103_(coalesceDropped);
        buf.m_130103_(consolidatedFlushes);
        buf.m_130103_(consolidatedFlushPackets);
        buf.m_130130_(topMods.size());
        for (ModEntry entry : topMods) {
            buf.m_130070_(entry.modId());
            buf.m_130103_(entry.bytes());
            buf.m_130103_(entry.packets());
        }
        buf.writeBoolean(securityEnabled);
        for (long counter : new long[]{secConnectionsRateLimited, secStatusRequestsDropped, secLegacyQueriesDropped,
                secHandshakesRejected, secTimeouts, secPacketsSizeRejected, secReadLimitRejected, secNullFramesDropped,
                secDecompressionBombs, secAnomalyEvents, secAnomalyDisconnects, secWritesDropped, secWatermarkBreaches}) {
            buf.m_130103_(counter);
        }
    }

    public static StatsSnapshotPayload read(FriendlyByteBuf buf) {
        long[] head = new long[9];
        for (int i = 0; i < head.length; i++) {
            head[i] = buf.m_130258_();
        }
        int modCount = buf.m_130242_();
        List<ModEntry> mods = new ArrayList<>();
        for (int i = 0; i < modCount; i++) {
            mods.add(new ModEntry(buf.m_130277_(), buf.m_130258_(), buf.m_130258_()));
        }
        boolean securityEnabled = buf.readBoolean();
        long[] sec = new long[13];
        for (int i = 0; i < sec.length; i++) {
            sec[i] = buf.m_130258_();
        }
        return new StatsSnapshotPayload(head[0], head[1], head[2], head[3], head[4], head[5], head[6], head[7], head[8],
                mods, securityEnabled, sec[0], sec[1], sec[2], sec[3], sec[4], sec[5], sec[6], sec[7], sec[8], sec[9],
                sec[10], sec[11], sec[12]);
    }
}
