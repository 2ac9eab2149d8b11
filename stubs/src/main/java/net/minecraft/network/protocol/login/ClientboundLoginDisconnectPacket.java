// Stand-in for Minecraft 1.19.2's ClientboundLoginDisconnectPacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundLoginDisconnectPacket(String reason) implements Packet<ClientHandshakePacketListenerImpl> {
	public ClientboundLoginDisconnectPacket(FriendlyByteBuf buf) {
		this(buf.m_130277_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130070_(this.reason);
	}

	@Override
	public void m_5797_(ClientHandshakePacketListenerImpl listener) {
		// The game passes this packet to the listener's handleDisconnect; here m_6198_().m_129507_
		// is called directly.
		listener.m_6198_().m_129507_(Component.m_237113_(this.reason));
	}
}
