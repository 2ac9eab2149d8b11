/*
 * Checks which cipher handlers sit under "decrypt" and "encrypt". After a real login, both ends
 * use MinecraftCipherDecoder and MinecraftCipherEncoder, and a large payload crosses the encrypted
 * link intact. When the pending key is one the native pair cannot take, setEncryptionKey installs
 * the game's CipherDecoder and CipherEncoder instead.
 */
package com.bradero.KryptonHybrid.network;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.bradero.KryptonHybrid.shared.network.pipeline.ClientConnectionEncryptionExtension;
import com.bradero.KryptonHybrid.shared.network.pipeline.MinecraftCipherDecoder;
import com.bradero.KryptonHybrid.shared.network.pipeline.MinecraftCipherEncoder;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.network.CipherDecoder;
import net.minecraft.network.CipherEncoder;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.util.Crypt;

import org.junit.jupiter.api.Test;

import standin.Host;

class CipherTest {
	@Test
	void loginKeyEngagesTheNativeCipherOnBothSides() {
		try (Host host = Host.start()) {
			for (Connection connection : new Connection[] {host.serverConnection(), host.clientConnection}) {
				assertInstanceOf(MinecraftCipherDecoder.class, connection.channel().pipeline().get("decrypt"));
				assertInstanceOf(MinecraftCipherEncoder.class, connection.channel().pipeline().get("encrypt"));
			}
			// Sends a large payload across, so the native ciphers must both encrypt and decrypt it
			// correctly.
			Probe.roundTrip(host, Probe.LARGE);
		}
	}

	@Test
	void keyTheNativeCipherRefusesKeepsTheGameCiphers() throws Exception {
		Connection connection = new Connection(PacketFlow.CLIENTBOUND);
		// The embedded channel runs the initializer at once, giving the Connection a configured
		// pipeline with no network.
		new EmbeddedChannel(new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel channel) {
				Connection.configurePipeline(channel, connection, PacketFlow.CLIENTBOUND);
			}
		});
		// AES takes no 5-byte key, so the native pair cannot be built.
		((ClientConnectionEncryptionExtension) connection).krypton$setPendingEncryptionKey(new SecretKeySpec(new byte[5], "AES"));
		// The game's own ciphers come from a valid key; which handlers end up in the pipeline
		// shows the native path was refused and the game's kept.
		SecretKey key = Crypt.generateSecretKey();
		connection.setEncryptionKey(Crypt.getCipher(Cipher.DECRYPT_MODE, key), Crypt.getCipher(Cipher.ENCRYPT_MODE, key));
		assertInstanceOf(CipherDecoder.class, connection.channel().pipeline().get("decrypt"));
		assertInstanceOf(CipherEncoder.class, connection.channel().pipeline().get("encrypt"));
	}
}
