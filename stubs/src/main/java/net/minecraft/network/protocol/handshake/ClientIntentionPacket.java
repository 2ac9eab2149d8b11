// Stand-in for Minecraft 1.19.2's ClientIntentionPacket (test host; not the game's code).
package net.minecraft.network.protocol.handshake;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerHandshakePacketListenerImpl;

/** The client's first packet: it wants to log in (the only intention this host serves). */
public class ClientIntentionPacket implements Packet<ServerHandshakePacketListenerImpl> {
	private final String hostName;

	public ClientIntentionPacket(String hostName) {
		this.hostName = hostName;
	}

	public ClientIntentionPacket(FriendlyByteBuf buf) {
		this.hostName = buf.m_130277_();
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130070_(this.hostName);
	}

	@Override
	public void m_5797_(ServerHandshakePacketListenerImpl listener) {
		listener.handleIntention(this);
	}
}
