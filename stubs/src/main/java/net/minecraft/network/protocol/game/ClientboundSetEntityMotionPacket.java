// Stand-in for Minecraft 1.19.2's ClientboundSetEntityMotionPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/** Velocity in 1/8000 of a block per tick, clamped to 3.9 as the game does. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientPacketListener> {
	private final int id;
	private final int xa;
	private final int ya;
	private final int za;

	public ClientboundSetEntityMotionPacket(int id, double xa, double ya, double za) {
		this.id = id;
		this.xa = (int) (Math.max(-3.9, Math.min(3.9, xa)) * 8000.0);
		this.ya = (int) (Math.max(-3.9, Math.min(3.9, ya)) * 8000.0);
		this.za = (int) (Math.max(-3.9, Math.min(3.9, za)) * 8000.0);
	}

	public ClientboundSetEntityMotionPacket(FriendlyByteBuf buf) {
		this.id = buf.m_130242_();
		this.xa = buf.readShort();
		this.ya = buf.readShort();
		this.za = buf.readShort();
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.id);
		buf.writeShort(this.xa);
		buf.writeShort(this.ya);
		buf.writeShort(this.za);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleSetEntityMotion(this);
	}

	/** getId */
	public int m_133192_() {
		return this.id;
	}

	/** getXa */
	public double m_133195_() {
		// Returns blocks per tick, already divided by 8000, unlike the game's getXa, getYa and
		// getZa, which return the raw int for the client handler to divide.
		return this.xa / 8000.0;
	}

	/** getYa */
	public double m_133196_() {
		return this.ya / 8000.0;
	}

	/** getZa */
	public double m_133197_() {
		return this.za / 8000.0;
	}
}
