// Stand-in for Minecraft 1.19.2's ClientboundMoveEntityPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/** A relative move in 1/4096 of a block, a rotation in 1/256 of a turn, or both. */
public abstract class ClientboundMoveEntityPacket implements Packet<ClientPacketListener> {
	protected final int entityId;
	protected final short xa;
	protected final short ya;
	protected final short za;
	protected final byte yRot;
	protected final byte xRot;
	protected final boolean hasRot;
	/**
	 * No on-ground flag is stored or written here, unlike the game's packet, where Pos, PosRot and
	 * Rot each end with one.
	 */
	protected final boolean hasPos;

	protected ClientboundMoveEntityPacket(int entityId, short xa, short ya, short za, byte yRot, byte xRot, boolean hasRot, boolean hasPos) {
		this.entityId = entityId;
		this.xa = xa;
		this.ya = ya;
		this.za = za;
		this.yRot = yRot;
		this.xRot = xRot;
		this.hasRot = hasRot;
		this.hasPos = hasPos;
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.entityId);
		if (this.hasPos) {
			buf.writeShort(this.xa);
			buf.writeShort(this.ya);
			buf.writeShort(this.za);
		}
		if (this.hasRot) {
			buf.writeByte(this.yRot);
			buf.writeByte(this.xRot);
		}
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleMoveEntity(this);
	}

	/** hasRotation */
	public boolean m_132533_() {
		return this.hasRot;
	}

	/** hasPosition */
	public boolean m_132534_() {
		return this.hasPos;
	}

	public int getEntityId() {
		return this.entityId;
	}

	/**
	 * The game's getter returns the raw short; here it is scaled, so a stored 2048 gives 0.5
	 * blocks.
	 */
	public double getXa() {
		return this.xa / 4096.0;
	}

	public double getYa() {
		return this.ya / 4096.0;
	}

	public double getZa() {
		return this.za / 4096.0;
	}

	/**
	 * The game's getter returns the raw byte; here it becomes degrees, so 64 gives 90.0.
	 */
	public float getYRot() {
		return this.yRot * 360.0F / 256.0F;
	}

	public float getXRot() {
		return this.xRot * 360.0F / 256.0F;
	}

	public static class Pos extends ClientboundMoveEntityPacket {
		public Pos(int entityId, short xa, short ya, short za) {
			super(entityId, xa, ya, za, (byte) 0, (byte) 0, false, true);
		}

		public static Pos read(FriendlyByteBuf buf) {
			return new Pos(buf.m_130242_(), buf.readShort(), buf.readShort(), buf.readShort());
		}
	}

	public static class PosRot extends ClientboundMoveEntityPacket {
		public PosRot(int entityId, short xa, short ya, short za, byte yRot, byte xRot) {
			super(entityId, xa, ya, za, yRot, xRot, true, true);
		}

		public static PosRot read(FriendlyByteBuf buf) {
			return new PosRot(buf.m_130242_(), buf.readShort(), buf.readShort(), buf.readShort(), buf.readByte(), buf.readByte());
		}
	}

	public static class Rot extends ClientboundMoveEntityPacket {
		public Rot(int entityId, byte yRot, byte xRot) {
			super(entityId, (short) 0, (short) 0, (short) 0, yRot, xRot, true, false);
		}

		public static Rot read(FriendlyByteBuf buf) {
			return new Rot(buf.m_130242_(), buf.readByte(), buf.readByte());
		}
	}
}
