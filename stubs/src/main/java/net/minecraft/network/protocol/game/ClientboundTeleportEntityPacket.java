// Stand-in for Minecraft 1.19.2's ClientboundTeleportEntityPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<ClientPacketListener> {
	private final int id;
	/**
	 * The game's packet also carries both rotations and an on-ground flag; this one holds only the
	 * id and position.
	 */
	private final double x;
	private final double y;
	private final double z;

	public ClientboundTeleportEntityPacket(Entity entity) {
		this.id = entity.m_19879_();
		this.x = entity.getX();
		this.y = entity.getY();
		this.z = entity.getZ();
	}

	public ClientboundTeleportEntityPacket(FriendlyByteBuf buf) {
		this.id = buf.m_130242_();
		this.x = buf.readDouble();
		this.y = buf.readDouble();
		this.z = buf.readDouble();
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
		listener.handleTeleportEntity(this);
	}

	/** getId */
	public int m_133545_() {
		return this.id;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}
}
