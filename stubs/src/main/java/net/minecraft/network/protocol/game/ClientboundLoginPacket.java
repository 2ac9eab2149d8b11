// Stand-in for Minecraft 1.19.2's ClientboundLoginPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The game's login packet also carries the game mode, dimensions and other world settings; this
 * one holds only the player id.
 */
public record ClientboundLoginPacket(int playerId) implements Packet<ClientPacketListener> {
	public ClientboundLoginPacket(FriendlyByteBuf buf) {
		this(buf.readInt());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.writeInt(this.playerId);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleLogin(this);
	}
}
