// Stand-in for Minecraft 1.19.2's ClientHandshakePacketListenerImpl (test host; not the game's code).
package net.minecraft.client.multiplayer;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ClientboundGameProfilePacket;
import net.minecraft.network.protocol.login.ClientboundHelloPacket;
import net.minecraft.network.protocol.login.ClientboundLoginCompressionPacket;
import net.minecraft.network.protocol.login.ServerboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ServerboundKeyPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Crypt;
import net.minecraftforge.network.NetworkRegistry;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The client's side of the login. */
public class ClientHandshakePacketListenerImpl implements PacketListener {
	private static final Logger LOGGER = LoggerFactory.getLogger("ClientLogin");
	private final Connection connection;
	private final Minecraft minecraft;

	public ClientHandshakePacketListenerImpl(Connection connection, Minecraft minecraft) {
		this.connection = connection;
		this.minecraft = minecraft;
	}

	public void handleHello(ClientboundHelloPacket packet) {
		try {
			// This stub skips the session-server join that the game's listener makes before
			// answering, so only the key exchange takes place.
			SecretKey secretKey = Crypt.generateSecretKey();
			PublicKey publicKey = packet.getPublicKey();
			Cipher decrypting = Crypt.getCipher(Cipher.DECRYPT_MODE, secretKey);
			Cipher encrypting = Crypt.getCipher(Cipher.ENCRYPT_MODE, secretKey);
			this.connection.send(new ServerboundKeyPacket(secretKey, publicKey, packet.nonce()));
			this.connection.setEncryptionKey(decrypting, encrypting);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Protocol error", e);
		}
	}

	public void handleCustomQuery(ClientboundCustomQueryPacket packet) {
		if (!packet.identifier().equals(NetworkRegistry.HANDSHAKE)) {
			this.connection.send(new ServerboundCustomQueryPacket(packet.transactionId(), new FriendlyByteBuf(Unpooled.EMPTY_BUFFER)));
			return;
		}
		ResourceLocation refused = NetworkRegistry.acceptChannelList(this.connection, packet.data(), true);
		if (refused != null) {
			this.connection.m_129507_(Component.m_237113_("Incompatible network channel " + refused));
			return;
		}
		this.connection.send(new ServerboundCustomQueryPacket(packet.transactionId(), NetworkRegistry.writeChannelList()));
	}

	public void handleCompression(ClientboundLoginCompressionPacket packet) {
		if (!this.connection.m_129531_()) {
			this.connection.setupCompression(packet.compressionThreshold(), false);
		}
	}

	public void handleGameProfile(ClientboundGameProfilePacket packet) {
		this.connection.setProtocol(ConnectionProtocol.PLAY);
		this.connection.setListener(new ClientPacketListener(this.minecraft, this.connection, packet.gameProfile()));
	}

	@Override
	public void onDisconnect(Component reason) {
		// Only logs the reason, where the game's login listener shows a disconnected screen.
		LOGGER.info("Disconnected during login: {}", reason.getString());
	}

	@Override
	public Connection m_6198_() {
		return this.connection;
	}
}
