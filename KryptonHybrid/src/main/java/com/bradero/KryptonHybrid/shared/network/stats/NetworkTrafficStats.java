package com.bradero.KryptonHybrid.shared.network.stats;

import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import java.util.List;
import java.util.concurrent.atomic.LongAdder;

/**
 * Process-wide traffic counters. The compression codecs record each sent packet's bytes before
 * compression (original) and on the wire, and each received frame's bytes on the wire (the frame
 * body: length varint and payload, without the frame length in front).
 */
public final class NetworkTrafficStats {

    public static final NetworkTrafficStats INSTANCE = new NetworkTrafficStats();

    /** Where the uptime starts: the server's start, or before one the class's load. */
    private volatile long startedAtMs = System.currentTimeMillis();

    private final LongAdder packetsSent = new LongAdder();
    private final LongAdder bytesSentOriginal = new LongAdder();
    private final LongAdder bytesSentWire = new LongAdder();
    private final LongAdder packetsReceived = new LongAdder();
    private final LongAdder bytesReceivedWire = new LongAdder();
    private final LongAdder coalesceDropped = new LongAdder();
    private final LongAdder consolidatedFlushes = new LongAdder();
    private final LongAdder consolidatedPackets = new LongAdder();

    private NetworkTrafficStats() {
    }

    /** Runs when a server starts; the uptime counts from here. */
    public void serverStarted() {
        startedAtMs = System.currentTimeMillis();
    }

    /** Outbound: packets sent in one frame (more than one for a batch frame), their bytes before and after compression. */
    public void recordSent(int packets, int originalBytes, int wireBytes) {
        packetsSent.add(packets);
        bytesSentOriginal.add(originalBytes);
        bytesSentWire.add(wireBytes);
    }

    /** Inbound: packets read from one frame and the frame's bytes on the wire. */
    public void recordReceived(int packets, int wireBytes) {
        packetsReceived.add(packets);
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

    /**
     * The counters as a snapshot for a client. Received bytes are the wire bytes. This version
     * measures no per-mod traffic and holds no security module, so the mod list is empty and
     * security is off with zeros.
     */
    public StatsSnapshotPayload snapshot() {
        return new StatsSnapshotPayload((System.currentTimeMillis() - startedAtMs) / 1000L,
                bytesSentOriginal.sum(), bytesSentWire.sum(), bytesReceivedWire.sum(), packetsSent.sum(),
                packetsReceived.sum(), coalesceDropped.sum(), consolidatedFlushes.sum(), consolidatedPackets.sum(),
                List.of(), false, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
    }
}
