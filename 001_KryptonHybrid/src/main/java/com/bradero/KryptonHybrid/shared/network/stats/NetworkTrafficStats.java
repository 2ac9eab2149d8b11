package com.bradero.KryptonHybrid.shared.network.stats;

import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import java.util.List;
import java.util.concurrent.atomic.LongAdder;

/**
 * Process-wide traffic counters. The compression codecs record each packet's bytes before
 * compression (original) and on the wire (the frame body: length varint and payload, without the
 * frame length in front).
 */
public final class NetworkTrafficStats {

    public static final NetworkTrafficStats INSTANCE = new NetworkTrafficStats();

    /** The counters start with the class, so this is also where the uptime starts. */
    private final long startedAtMs = System.currentTimeMillis();

    private final LongAdder packetsSent = new LongAdder();
    private final LongAdder bytesSentOriginal = new LongAdder();
    private final LongAdder bytesSentWire = new LongAdder();
    private final LongAdder packetsReceived = new LongAdder();
    private final LongAdder bytesReceivedOriginal = new LongAdder();
    private final LongAdder bytesReceivedWire = new LongAdder();
    private final LongAdder coalesceDropped = new LongAdder();
    private final LongAdder consolidatedFlushes = new LongAdder();
    private final LongAdder consolidatedPackets = new LongAdder();

    private NetworkTrafficStats() {
    }

    /** Outbound: packets sent in one frame (more than one for a batch frame), their bytes before and after compression. */
    public void recordSent(int packets, int originalBytes, int wireBytes) {
        packetsSent.add(packets);
        bytesSentOriginal.add(originalBytes);
        bytesSentWire.add(wireBytes);
    }

    /** Inbound: packets read from one frame, their bytes after decompression and on the wire. */
    public void recordReceived(int packets, int originalBytes, int wireBytes) {
        packetsReceived.add(packets);
        bytesReceivedOriginal.add(originalBytes);
        bytesReceivedWire.add(wireBytes);
    }

    /** Packets the coalescers dropped because a later one replaced them. */
    public void recordCoalesceDropped(int packets) {
        coalesceDropped.add(packets);
    }

    /** One flush that sent the given number of packets written while auto-flush was off. */
    public void recordConsolidatedFlush(int packets) {
        consolidatedFlushes.increment();
        consolidatedPackets.add(packets);
    }

    public long getPacketsSent() {
        return packetsSent.sum();
    }

    public long getBytesSentOriginal() {
        return bytesSentOriginal.sum();
    }

    public long getBytesSentWire() {
        return bytesSentWire.sum();
    }

    public long getPacketsReceived() {
        return packetsReceived.sum();
    }

    public long getBytesReceivedOriginal() {
        return bytesReceivedOriginal.sum();
    }

    public long getBytesReceivedWire() {
        return bytesReceivedWire.sum();
    }

    public long getCoalesceDropped() {
        return coalesceDropped.sum();
    }

    public long getConsolidatedFlushes() {
        return consolidatedFlushes.sum();
    }

    public long getConsolidatedPackets() {
        return consolidatedPackets.sum();
    }

    /**
     * The counters as a snapshot for a client. Received bytes are the wire bytes. This version
     * measures no per-mod traffic and holds no security module, so the mod list is empty and
     * security is off with zeros.
     */
    public StatsSnapshotPayload snapshot() {
        return new StatsSnapshotPayload((System.currentTimeMillis() - startedAtMs) / 1000L,
                getBytesSentOriginal(), getBytesSentWire(), getBytesReceivedWire(), getPacketsSent(),
                getPacketsReceived(), getCoalesceDropped(), getConsolidatedFlushes(), getConsolidatedPackets(),
                List.of(), false, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
    }
}
