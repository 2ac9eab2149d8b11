/*
 * Start-up checks. The first test loads the mod and asserts that every mixin was applied. The
 * second reads the common config file written with defaults, edits two values, reloads the config
 * and checks the new values in the static config fields and on a fresh connection's compression.
 * It then restores the file.
 */
package com.bradero.KryptonHybrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.compression.CompressionNegotiation;
import com.bradero.KryptonHybrid.shared.network.compression.MinecraftCompressEncoder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.ModLoading;
import standin.agent.MixinAgent;

class StartTest {
	@Test
	void everyMixinApplies() {
		Host.mod();
		MixinAgent.assertAllApplied();
	}

	@Test
	void commonConfigIsWrittenWithDefaultsAndAnEditedFileIsWhatTheNextJoinNegotiates() throws Exception {
		ModLoading mod = Host.mod();
		Path file = Path.of("config", "krypton_hybrid-common.toml");
		String written = Files.readString(file);
		// The file must hold the defaults before editing; otherwise the replace calls below would
		// change nothing and the later asserts would check the wrong thing.
		assertTrue(written.contains("motion_delta_threshold = 8") && written.contains("mode = \"NONE\""), written);
		try {
			Files.writeString(file, written.replace("motion_delta_threshold = 8", "motion_delta_threshold = 20")
					.replace("mode = \"NONE\"", "mode = \"VELOCITY\""));
			mod.reload(ModConfig.Type.COMMON);
			assertEquals(20, KryptonConfig.motionDeltaThreshold);
			try (Host host = Host.start()) {
				assertEquals("local=zlib, peer=zlib", CompressionNegotiation.describe(host.serverConnection()));
				assertInstanceOf(MinecraftCompressEncoder.class, host.serverConnection().channel().pipeline().get("compress"));
			}
		} finally {
			// Restoring and reloading in finally keeps the edited values out of other tests that
			// read the same file. The assert after it shows the reload took effect.
			Files.writeString(file, written);
			mod.reload(ModConfig.Type.COMMON);
		}
		assertEquals(8, KryptonConfig.motionDeltaThreshold);
	}
}
