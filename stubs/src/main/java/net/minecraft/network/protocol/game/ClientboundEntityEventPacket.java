// Stand-in for Minecraft 1.19.2's ClientboundEntityEventPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * Exposes the raw entity id, where the game's packet offers getEntity(Level) instead.
 */
public record ClientboundEntityEventPacket(int entityId, byte eventId) implements Packet<ClientPacketListener> {
	public ClientboundEntityEventPacket(FriendlyByteBuf buf) {
		this(buf.readInt(), buf.readByte());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.writeInt(this.entityId);
		buf.writeByte(this.eventId);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleEntityEvent(this);
	}
}
