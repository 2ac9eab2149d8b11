// Stand-in for Minecraft 1.19.2's PacketEncoder (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/** Writes a packet as its id (varint) and body, for the protocol state set on the channel. */
public class PacketEncoder extends MessageToByteEncoder<Packet<?>> {
	private final PacketFlow flow;

	public PacketEncoder(PacketFlow flow) {
		this.flow = flow;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, Packet<?> packet, ByteBuf out) throws Exception {
		ConnectionProtocol protocol = ctx.channel().attr(Connection.ATTRIBUTE_PROTOCOL).get();
		FriendlyByteBuf buf = new FriendlyByteBuf(out);
		buf.m_130130_(protocol.getPacketId(this.flow, packet));
		packet.m_5779_(buf);
		out.writerIndex(buf.writerIndex());
	}
}
