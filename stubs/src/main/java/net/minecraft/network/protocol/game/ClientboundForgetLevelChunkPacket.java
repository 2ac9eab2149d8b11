// Stand-in for Minecraft 1.19.2's ClientboundForgetLevelChunkPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The accessors are x() and z(), where the game's packet has getX() and getZ().
 */
public record ClientboundForgetLevelChunkPacket(int x, int z) implements Packet<ClientPacketListener> {
	public ClientboundForgetLevelChunkPacket(FriendlyByteBuf buf) {
		this(buf.readInt(), buf.readInt());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.writeInt(this.x);
		buf.writeInt(this.z);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleForgetLevelChunk(this);
	}
}
