/*
 * Tests how the client stats history turns cumulative counter snapshots into rate samples. record
 * takes a snapshot and a time in milliseconds, keeps the previous snapshot as a baseline and adds
 * one sample per accepted snapshot. It ignores snapshots that arrive too soon after the baseline,
 * and it resets when counters fall. Each test starts from a cleared history and an existing client
 * instance.
 */
package com.bradero.KryptonHybrid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KryptonStatsHistoryTest {

	@BeforeEach
	void reset() {
		// A sample reads the latency through the client, which has no connection here.
		if (Minecraft.m_91087_() == null) {
			new Minecraft();
		}
		KryptonStatsHistory.clear();
	}

	/** Cumulative counters with the given wire bytes; every other counter follows them. */
	private static StatsSnapshotPayload snap(long wire) {
		// The second counter is twice the wire bytes, so the 50% saving asserted below follows
		// from it. The counters at wire / 10 scale along, so one argument drives the whole
		// snapshot.
		return new StatsSnapshotPayload(0L, wire * 2, wire, wire, wire / 10, wire / 10, 0L, 0L, 0L, List.of(), false,
				0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
	}

	@Test
	void snapshotTooSoonIsIgnoredAndNextDeltaSpansFromTheOlder() {
		KryptonStatsHistory.record(snap(1000L), 10_000L);
		KryptonStatsHistory.record(snap(5000L), 10_200L);
		// 200 ms after the baseline is too soon, so no sample is made and the baseline stays at
		// the 10000 ms snapshot.
		assertEquals(0, KryptonStatsHistory.size());
		KryptonStatsHistory.record(snap(6000L), 10_500L);
		assertEquals(1, KryptonStatsHistory.size());
		// (6000 - 1000) bytes over (10500 - 10000) ms gives 5000 bytes in half a second, which is
		// 10000 per second; the skipped snapshot plays no part.
		assertEquals(10_000.0, KryptonStatsHistory.latest().outWireBps(), 1e-9);
		assertEquals(50.0, KryptonStatsHistory.latest().savingPercent(), 1e-9);
	}

	@Test
	void countersGoingBackwardsResetTheWindow() {
		KryptonStatsHistory.record(snap(1000L), 0L);
		KryptonStatsHistory.record(snap(3000L), 1000L);
		assertEquals(1, KryptonStatsHistory.size());
		// Wire bytes drop from 3000 to 500, which clears the one sample taken so far.
		KryptonStatsHistory.record(snap(500L), 2000L);
		assertEquals(0, KryptonStatsHistory.size());
		// The lower snapshot is the new baseline.
		KryptonStatsHistory.record(snap(1500L), 3000L);
		assertEquals(1, KryptonStatsHistory.size());
		// (1500 - 500) bytes over (3000 - 2000) ms gives 1000 per second.
		assertEquals(1000.0, KryptonStatsHistory.latest().outWireBps(), 1e-9);
	}
}
