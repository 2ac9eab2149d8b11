/*
 * Runs a loopback server and client, then makes two stats requests from the client with server
 * ticks between them. It checks that the server's counters arrive and grow, that the client's
 * shared static history gains an entry only with the second snapshot, and that disconnecting
 * clears all of it.
 */
package com.bradero.KryptonHybrid.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.client.KryptonStatsClientController;
import com.bradero.KryptonHybrid.client.KryptonStatsHistory;
import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The client asks the server for its traffic counters over a loopback connection. */
class TrafficStatsTest {

	@Test
	void clientReceivesServerCountersAndKeepsHistoryUntilLogOut() throws Exception {
		try (Host host = Host.start()) {
			host.tick(5);
			// Resets the controller's static counters, so the request and receive counts checked
			// below start from zero.
			KryptonStatsClientController.clear();
			// Over TCP the connection compresses, so the mod's codecs count every packet.
			assertNotEquals(KryptonStatsClientController.Codec.NONE, KryptonStatsClientController.currentCodec());

			KryptonStatsClientController.requestFreshSnapshot();
			host.runUntil(() -> KryptonStatsClientController.snapshotReceiveCount() == 1, 100);
			StatsSnapshotPayload first = KryptonStatsClientController.latestSnapshot();
			assertTrue(first.packetsSent() > 0 && first.packetsReceived() > 0);
			assertTrue(first.bytesSentOriginal() > 0 && first.bytesSentWire() > 0 && first.bytesReceived() > 0);
			assertEquals(1L, KryptonStatsClientController.snapshotRequestCount());
			assertEquals(0, KryptonStatsHistory.size());

			Thread.sleep(450L);
			// The extra ticks send more server traffic, so the second snapshot's sent-packet count
			// exceeds the first's.
			host.tick(3);
			KryptonStatsClientController.requestFreshSnapshot();
			host.runUntil(() -> KryptonStatsClientController.snapshotReceiveCount() == 2, 100);
			StatsSnapshotPayload second = KryptonStatsClientController.latestSnapshot();
			assertTrue(second.packetsSent() > first.packetsSent());
			assertEquals(2L, KryptonStatsClientController.snapshotRequestCount());
			// One entry after two snapshots, none after one, as the assertions expect.
			assertEquals(1, KryptonStatsHistory.size());
			assertTrue(KryptonStatsHistory.latest().outWireBps() > 0.0);

			host.client.disconnect();
			// The reset is checked only after a client tick follows the disconnect.
			host.client.tick();
			assertNull(KryptonStatsClientController.latestSnapshot());
			assertEquals(0L, KryptonStatsClientController.snapshotReceiveCount());
			assertEquals(0, KryptonStatsHistory.size());
		}
	}
}
