// Stand-in for Minecraft 1.19.2's ClientboundBlockUpdatePacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The game's packet also carries the new block state; this one carries only the position.
 */
public record ClientboundBlockUpdatePacket(BlockPos pos) implements Packet<ClientPacketListener> {
	public ClientboundBlockUpdatePacket(FriendlyByteBuf buf) {
		this(buf.m_130135_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130064_(this.pos);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleBlockUpdate(this);
	}
}
