// Stand-in for Minecraft 1.19.2's ClientboundHelloPacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.util.Crypt;

/** The server's public key and a nonce the client must send back encrypted. */
public record ClientboundHelloPacket(byte[] publicKey, byte[] nonce) implements Packet<ClientHandshakePacketListenerImpl> {
	public ClientboundHelloPacket(FriendlyByteBuf buf) {
		this(buf.m_130052_(), buf.m_130052_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130087_(this.publicKey);
		buf.m_130087_(this.nonce);
	}

	@Override
	public void m_5797_(ClientHandshakePacketListenerImpl listener) {
		listener.handleHello(this);
	}

	public PublicKey getPublicKey() throws GeneralSecurityException {
		return Crypt.byteToPublicKey(this.publicKey);
	}
}
