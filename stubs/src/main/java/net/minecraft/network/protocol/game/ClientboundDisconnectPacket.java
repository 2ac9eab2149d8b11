// Stand-in for Minecraft 1.19.2's ClientboundDisconnectPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The game holds a chat component here, sent as JSON; this holds a plain String.
 */
public record ClientboundDisconnectPacket(String reason) implements Packet<ClientPacketListener> {
	public ClientboundDisconnectPacket(FriendlyByteBuf buf) {
		this(buf.m_130277_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130070_(this.reason);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleDisconnect(this);
	}
}
