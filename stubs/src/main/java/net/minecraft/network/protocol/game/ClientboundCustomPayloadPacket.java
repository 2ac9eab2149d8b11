// Stand-in for Minecraft 1.19.2's ClientboundCustomPayloadPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import io.netty.buffer.Unpooled;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** A mod channel's payload, sent to the client. */
public record ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) implements Packet<ClientPacketListener> {
	public ClientboundCustomPayloadPacket(FriendlyByteBuf buf) {
		// The game reads the payload as all the remaining bytes of the packet, capped at 1 MiB;
		// here m_130052_ reads it.
		this(new ResourceLocation(buf.m_130277_()), new FriendlyByteBuf(Unpooled.wrappedBuffer(buf.m_130052_())));
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130070_(this.identifier.toString());
		byte[] bytes = new byte[this.data.readableBytes()];
		this.data.getBytes(this.data.readerIndex(), bytes);
		buf.m_130087_(bytes);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleCustomPayload(this);
	}
}
