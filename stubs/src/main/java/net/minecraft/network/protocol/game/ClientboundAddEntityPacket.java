// Stand-in for Minecraft 1.19.2's ClientboundAddEntityPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * The game's packet also carries the entity's UUID, type, velocity and rotations; this one holds
 * only the id and position.
 */
public record ClientboundAddEntityPacket(int id, double x, double y, double z) implements Packet<ClientPacketListener> {
	public ClientboundAddEntityPacket(Entity entity) {
		this(entity.m_19879_(), entity.getX(), entity.getY(), entity.getZ());
	}

	public ClientboundAddEntityPacket(FriendlyByteBuf buf) {
		this(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.id);
		buf.writeDouble(this.x);
		buf.writeDouble(this.y);
		buf.writeDouble(this.z);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleAddEntity(this);
	}
}
