// Stand-in for Minecraft 1.19.2's ServerLoginPacketListenerImpl (test host; not the game's code).
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ClientboundGameProfilePacket;
import net.minecraft.network.protocol.login.ClientboundHelloPacket;
import net.minecraft.network.protocol.login.ClientboundLoginCompressionPacket;
import net.minecraft.network.protocol.login.ClientboundLoginDisconnectPacket;
import net.minecraft.network.protocol.login.ServerboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.network.protocol.login.ServerboundKeyPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Crypt;
import net.minecraftforge.network.NetworkRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's side of the login, in the game's order: key exchange (not on a memory connection),
 * Forge's channel-version exchange, compression, then the profile and play.
 */
public class ServerLoginPacketListenerImpl implements PacketListener {
	private static final Logger LOGGER = LoggerFactory.getLogger("ServerLogin");
	private static final int FORGE_QUERY = 1;
	private final MinecraftServer server;
	public final Connection connection;
	private final byte[] nonce = new byte[4];
	private GameProfile gameProfile;

	public ServerLoginPacketListenerImpl(MinecraftServer server, Connection connection) {
		this.server = server;
		this.connection = connection;
		ThreadLocalRandom.current().nextBytes(this.nonce);
	}

	public void handleHello(ServerboundHelloPacket packet) {
		String name = packet.name();
		// Always builds the offline UUID; the game does this only without authentication,
		// otherwise it asks the session service.
		this.gameProfile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
		if (this.connection.m_129531_()) {
			startNegotiation();
		} else {
			this.connection.send(new ClientboundHelloPacket(this.server.getKeyPair().getPublic().getEncoded(), this.nonce));
		}
	}

	public void handleKey(ServerboundKeyPacket packet) {
		try {
			PrivateKey privateKey = this.server.getKeyPair().getPrivate();
			// There is no state check here, while the game throws on a key packet it is not
			// waiting for.
			if (!packet.isNonceValid(this.nonce, privateKey)) {
				throw new IllegalStateException("Protocol error");
			}
			SecretKey secretKey = packet.getSecretKey(privateKey);
			Cipher decrypting = Crypt.getCipher(Cipher.DECRYPT_MODE, secretKey);
			Cipher encrypting = Crypt.getCipher(Cipher.ENCRYPT_MODE, secretKey);
			this.connection.setEncryptionKey(decrypting, encrypting);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Protocol error", e);
		}
		startNegotiation();
	}

	private void startNegotiation() {
		this.connection.send(new ClientboundCustomQueryPacket(FORGE_QUERY, NetworkRegistry.HANDSHAKE, NetworkRegistry.writeChannelList()));
	}

	public void handleCustomQueryPacket(ServerboundCustomQueryPacket packet) {
		if (packet.transactionId() != FORGE_QUERY) {
			return;
		}
		ResourceLocation refused = NetworkRegistry.acceptChannelList(this.connection, packet.data(), false);
		if (refused != null) {
			disconnect("Incompatible network channel " + refused);
			return;
		}
		handleAcceptedLogin();
	}

	private void handleAcceptedLogin() {
		// There is no ban, whitelist or full-server check here, while the game refuses such
		// logins.
		int threshold = this.server.getCompressionThreshold();
		if (threshold >= 0 && !this.connection.m_129531_()) {
			this.connection.send(new ClientboundLoginCompressionPacket(threshold));
			this.connection.setupCompression(threshold, true);
			// The mod's compression set-up may refuse the login and close the connection.
			if (!this.connection.isConnected()) {
				return;
			}
		}
		this.connection.send(new ClientboundGameProfilePacket(this.gameProfile));
		this.connection.setProtocol(ConnectionProtocol.PLAY);
		GameProfile profile = this.gameProfile;
		this.server.execute(() -> this.server.m_6846_().placeNewPlayer(this.connection, profile));
	}

	public void disconnect(String reason) {
		LOGGER.info("Disconnecting {}: {}", this.gameProfile != null ? this.gameProfile.getName() : this.connection.getRemoteAddress(), reason);
		this.connection.send(new ClientboundLoginDisconnectPacket(reason));
		this.connection.m_129507_(Component.m_237113_(reason));
	}

	@Override
	public void onDisconnect(Component reason) {
		LOGGER.info("{} lost connection during login: {}", this.gameProfile != null ? this.gameProfile.getName() : this.connection.getRemoteAddress(), reason.getString());
	}

	@Override
	public Connection m_6198_() {
		return this.connection;
	}
}
