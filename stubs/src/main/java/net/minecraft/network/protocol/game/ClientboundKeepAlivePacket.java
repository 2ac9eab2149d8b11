// Stand-in for Minecraft 1.19.2's ClientboundKeepAlivePacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The game's packet gives the id through getId(), not id().
 */
public record ClientboundKeepAlivePacket(long id) implements Packet<ClientPacketListener> {
	public ClientboundKeepAlivePacket(FriendlyByteBuf buf) {
		this(buf.readLong());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.writeLong(this.id);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleKeepAlive(this);
	}
}
