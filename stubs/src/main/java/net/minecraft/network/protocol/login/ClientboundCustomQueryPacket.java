// Stand-in for Minecraft 1.19.2's ClientboundCustomQueryPacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import io.netty.buffer.Unpooled;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** A login query; Forge sends its channel list through one. */
public record ClientboundCustomQueryPacket(int transactionId, ResourceLocation identifier, FriendlyByteBuf data)
		implements Packet<ClientHandshakePacketListenerImpl> {
	public ClientboundCustomQueryPacket(FriendlyByteBuf buf) {
		// The game reads the payload as all the remaining bytes of the packet, capped at 1 MiB;
		// here m_130052_ reads it.
		this(buf.m_130242_(), new ResourceLocation(buf.m_130277_()), new FriendlyByteBuf(Unpooled.wrappedBuffer(buf.m_130052_())));
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.transactionId);
		buf.m_130070_(this.identifier.toString());
		byte[] bytes = new byte[this.data.readableBytes()];
		this.data.getBytes(this.data.readerIndex(), bytes);
		buf.m_130087_(bytes);
	}

	@Override
	public void m_5797_(ClientHandshakePacketListenerImpl listener) {
		listener.handleCustomQuery(this);
	}
}
