// Stand-in for Minecraft 1.19.2's ClientboundRotateHeadPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Lacks the game's getEntity(Level), and the entity id has no getter, so handlers cannot reach the
 * entity through this packet.
 */
public class ClientboundRotateHeadPacket implements Packet<ClientPacketListener> {
	private final int entityId;
	private final byte yHeadRot;

	public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
		this.entityId = entity.m_19879_();
		this.yHeadRot = yHeadRot;
	}

	public ClientboundRotateHeadPacket(FriendlyByteBuf buf) {
		this.entityId = buf.m_130242_();
		this.yHeadRot = buf.readByte();
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.entityId);
		buf.writeByte(this.yHeadRot);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleRotateMob(this);
	}

	public byte getYHeadRot() {
		return this.yHeadRot;
	}
}
