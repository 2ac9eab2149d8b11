/*
 * Tests, over a loopback client and server, that an operator can read and change the server's
 * config through RemoteServerConfig. It also tests that the server refuses players without
 * permission, invalid values and unknown keys. One host is started for the whole class; the
 * original zstd level and motion threshold are saved first and written back at the end, so the
 * edits do not outlive the class. Every request or submit is asynchronous and is followed by
 * answered(), which runs the host until the reply is in. Each test starts with the client
 * controller's state cleared.
 */
package com.bradero.KryptonHybrid.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.client.KryptonStatsClientController;
import com.bradero.KryptonHybrid.client.RemoteServerConfig;
import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.config.ServerConfigSync;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigUpdatePayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** A client edits the server's config over a loopback connection. */
class ServerConfigSyncTest {
	/**
	 * Keys take the form section.key, the same form the server reports values under.
	 */
	private static final String LEVEL = "compression.zstd_level";
	private static final String THRESHOLD = "entities.motion_delta_threshold";
	private static Host host;
	/**
	 * The values as loaded, kept so restore() can put them back.
	 */
	private static int level;
	private static int threshold;

	@BeforeAll
	static void join() {
		host = Host.start();
		level = KryptonConfig.zstdLevel;
		threshold = KryptonConfig.motionDeltaThreshold;
		// Every test expects to start as an operator; the no-permission test takes op away and
		// gives it back itself.
		setOp(true);
	}

	@AfterAll
	static void restore() {
		setOp(true);
		// Writes the saved values back through the server-side path directly, as strings like a
		// Change carries, with no round trip through the client.
		ServerConfigSync.apply(host.player(), List.of(new ServerConfigUpdatePayload.Change(LEVEL, String.valueOf(level)),
				new ServerConfigUpdatePayload.Change(THRESHOLD, String.valueOf(threshold))));
		host.close();
	}

	@BeforeEach
	void forget() {
		KryptonStatsClientController.clear();
	}

	private static void setOp(boolean op) {
		if (op) {
			host.server.m_6846_().op(host.player().m_36316_());
		} else {
			host.server.m_6846_().deop(host.player().m_36316_());
		}
		// Op changes reach the client asynchronously, so this runs the host until the client's
		// player reports the permission level that ServerConfigSync uses as the new op state, for
		// at most 100 rounds.
		host.runUntil(() -> host.client.f_91074_.m_20310_(ServerConfigSync.PERMISSION_LEVEL) == op, 100);
	}

	private static void answered() {
		// The reply to a request or submit arrives asynchronously; waiting() stays true until it
		// does.
		host.runUntil(() -> !RemoteServerConfig.waiting(), 100);
	}

	@Test
	void opReadsAndChangesServerConfig() throws Exception {
		RemoteServerConfig.request();
		answered();
		assertTrue(RemoteServerConfig.loaded());
		assertEquals(level, RemoteServerConfig.value(LEVEL));

		// Chooses a level that differs from the current one: 5, or 6 when it is already 5, so the
		// change is visible.
		int changed = level == 5 ? 6 : 5;
		RemoteServerConfig.submit(LEVEL, changed);
		answered();
		assertEquals("", RemoteServerConfig.error());
		assertEquals(changed, KryptonConfig.zstdLevel);
		assertEquals(changed, RemoteServerConfig.value(LEVEL));
		// The accepted change is also saved to the common config file on disk.
		assertTrue(Files.readString(Path.of("config", "krypton_hybrid-common.toml")).contains("zstd_level = " + changed));
	}

	@Test
	void playerWithoutPermissionGetsNoValuesAndChangesNothing() {
		setOp(false);
		try {
			RemoteServerConfig.request();
			answered();
			// Without permission the server sends no values, so nothing is loaded and every key
			// reads null.
			assertFalse(RemoteServerConfig.loaded());
			assertNull(RemoteServerConfig.value(LEVEL));
			assertEquals(ServerConfigSync.ERROR_NO_PERMISSION, RemoteServerConfig.error());

			int before = KryptonConfig.zstdLevel;
			RemoteServerConfig.submit(LEVEL, before == 5 ? 6 : 5);
			answered();
			assertEquals(ServerConfigSync.ERROR_NO_PERMISSION, RemoteServerConfig.error());
			assertEquals(before, KryptonConfig.zstdLevel);
		} finally {
			// Op is restored even when an assertion fails, so later tests do not run as a plain
			// player.
			setOp(true);
		}
	}

	@Test
	void invalidValueIsRefused() {
		int before = KryptonConfig.zstdLevel;
		// 99 is a level the server refuses as invalid.
		RemoteServerConfig.submit(LEVEL, 99);
		answered();
		assertEquals(ServerConfigSync.ERROR_INVALID_VALUE, RemoteServerConfig.error());
		assertEquals(before, KryptonConfig.zstdLevel);
		// The server's snapshot puts back the value it kept.
		assertEquals(before, RemoteServerConfig.value(LEVEL));
	}

	@Test
	void batchAppliesGoodChangesAndReportsFirstError() {
		// Chooses a threshold that differs from the current one, as the level test does.
		int changed = threshold == 9 ? 10 : 9;
		// A LinkedHashMap keeps the insertion order, so the unknown key is the first change the
		// server meets. The text "fast" for a numeric level is a second bad change, and only the
		// threshold is valid. The server reports only the first error, yet it still applies the
		// valid threshold.
		Map<String, Object> changes = new LinkedHashMap<>();
		changes.put("compression.no_such_key", 1);
		changes.put(LEVEL, "fast");
		changes.put(THRESHOLD, changed);
		RemoteServerConfig.submit(changes);
		answered();
		assertEquals(ServerConfigSync.ERROR_UNKNOWN_KEY, RemoteServerConfig.error());
		assertEquals(changed, KryptonConfig.motionDeltaThreshold);
	}
}
