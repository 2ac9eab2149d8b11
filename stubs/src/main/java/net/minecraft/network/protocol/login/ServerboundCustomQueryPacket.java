// Stand-in for Minecraft 1.19.2's ServerboundCustomQueryPacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/** The answer to a login query. */
public record ServerboundCustomQueryPacket(int transactionId, FriendlyByteBuf data) implements Packet<ServerLoginPacketListenerImpl> {
	public ServerboundCustomQueryPacket(FriendlyByteBuf buf) {
		// The game writes a boolean before the data so that an answer can carry none; here data is
		// always present and no flag is read.
		this(buf.m_130242_(), new FriendlyByteBuf(Unpooled.wrappedBuffer(buf.m_130052_())));
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.transactionId);
		byte[] bytes = new byte[this.data.readableBytes()];
		this.data.getBytes(this.data.readerIndex(), bytes);
		buf.m_130087_(bytes);
	}

	@Override
	public void m_5797_(ServerLoginPacketListenerImpl listener) {
		listener.handleCustomQueryPacket(this);
	}
}
