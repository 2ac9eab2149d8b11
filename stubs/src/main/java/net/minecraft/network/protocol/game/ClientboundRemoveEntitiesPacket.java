// Stand-in for Minecraft 1.19.2's ClientboundRemoveEntitiesPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The game's packet carries a list of entity ids; this one carries exactly one.
 */
public record ClientboundRemoveEntitiesPacket(int entityId) implements Packet<ClientPacketListener> {
	public ClientboundRemoveEntitiesPacket(FriendlyByteBuf buf) {
		this(buf.m_130242_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.entityId);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleRemoveEntities(this);
	}
}
