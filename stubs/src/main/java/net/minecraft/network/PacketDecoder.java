// Stand-in for Minecraft 1.19.2's PacketDecoder (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.IOException;
import java.util.List;

import net.minecraft.network.protocol.PacketFlow;

/** Reads one packet from each frame; bytes left over are an error. */
public class PacketDecoder extends ByteToMessageDecoder {
	private final PacketFlow flow;

	public PacketDecoder(PacketFlow flow) {
		this.flow = flow;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		if (!in.isReadable()) {
			return;
		}
		ConnectionProtocol protocol = ctx.channel().attr(Connection.ATTRIBUTE_PROTOCOL).get();
		FriendlyByteBuf buf = new FriendlyByteBuf(in);
		int id = buf.m_130242_();
		out.add(protocol.createPacket(this.flow, id, buf));
		if (buf.isReadable()) {
			throw new IOException("Packet " + protocol + "/" + id + " was larger than expected, " + buf.readableBytes() + " bytes extra");
		}
		in.readerIndex(buf.readerIndex());
	}
}
