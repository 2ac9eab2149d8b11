// Stand-in for Minecraft 1.19.2's ClientboundLightUpdatePacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/** Light data of a chunk; this host sends none, it only names the packet. */
public record ClientboundLightUpdatePacket(int x, int z) implements Packet<ClientPacketListener> {
	public ClientboundLightUpdatePacket(FriendlyByteBuf buf) {
		this(buf.readInt(), buf.readInt());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.writeInt(this.x);
		buf.writeInt(this.z);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleLightUpdatePacket(this);
	}
}
