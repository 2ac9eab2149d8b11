// Stand-in for Minecraft 1.19.2's Varint21LengthFieldPrepender (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/** Copies each frame behind its length, a varint of up to 3 bytes. */
@ChannelHandler.Sharable
public class Varint21LengthFieldPrepender extends MessageToByteEncoder<ByteBuf> {
	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
		int length = msg.readableBytes();
		if (length >= 1 << 21) {
			throw new IllegalArgumentException("unable to fit " + length + " into 3 bytes");
		}
		FriendlyByteBuf buf = new FriendlyByteBuf(out);
		buf.m_130130_(length);
		buf.writeBytes(msg, msg.readerIndex(), length);
		out.writerIndex(buf.writerIndex());
	}
}
