package com.bradero.KryptonHybrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.shared.KryptonConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.Connection;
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
	void commonConfigIsWrittenWithDefaultsAndAnEditedValueIsBaked() throws Exception {
		ModLoading mod = Host.mod();
		Path file = Path.of("config", "krypton_hybrid-common.toml");
		String written = Files.readString(file);
		assertTrue(written.contains("motion_delta_threshold = 8"), written);
		try {
			Files.writeString(file, written.replace("motion_delta_threshold = 8", "motion_delta_threshold = 20"));
			mod.reload(ModConfig.Type.COMMON);
			assertEquals(20, KryptonConfig.motionDeltaThreshold);
		} finally {
			Files.writeString(file, written);
			mod.reload(ModConfig.Type.COMMON);
		}
		assertEquals(8, KryptonConfig.motionDeltaThreshold);
	}

	@Test
	void clientJoinsOverLoopbackWithCompressionAndEncryption() {
		try (Host host = Host.start()) {
			assertNotNull(host.client.f_91073_);
			for (Connection connection : new Connection[] {host.clientConnection, host.serverConnection()}) {
				assertNotNull(connection.channel().pipeline().get("compress"));
				assertNotNull(connection.channel().pipeline().get("decompress"));
				assertTrue(connection.isEncrypted());
			}
		}
	}
}
