// Stand-in for Minecraft 1.19.2's ServerboundKeepAlivePacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * A record, so the accessor is id() instead of the game's getId().
 */
public record ServerboundKeepAlivePacket(long id) implements Packet<ServerGamePacketListenerImpl> {
	public ServerboundKeepAlivePacket(FriendlyByteBuf buf) {
		this(buf.readLong());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.writeLong(this.id);
	}

	@Override
	public void m_5797_(ServerGamePacketListenerImpl listener) {
		listener.handleKeepAlive(this);
	}
}
