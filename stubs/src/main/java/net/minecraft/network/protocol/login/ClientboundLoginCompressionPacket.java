// Stand-in for Minecraft 1.19.2's ClientboundLoginCompressionPacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * A record, so the accessor is compressionThreshold() instead of the game's
 * getCompressionThreshold().
 */
public record ClientboundLoginCompressionPacket(int compressionThreshold) implements Packet<ClientHandshakePacketListenerImpl> {
	public ClientboundLoginCompressionPacket(FriendlyByteBuf buf) {
		this(buf.m_130242_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.compressionThreshold);
	}

	@Override
	public void m_5797_(ClientHandshakePacketListenerImpl listener) {
		listener.handleCompression(this);
	}
}
