// Stand-in for Minecraft 1.19.2's Varint21FrameDecoder (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/** Splits the stream into frames, each prefixed with its length as a varint of up to 3 bytes. */
public class Varint21FrameDecoder extends ByteToMessageDecoder {
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		in.markReaderIndex();
		int length = 0;
		for (int i = 0; i < 3; i++) {
			if (!in.isReadable()) {
				in.resetReaderIndex();
				return;
			}
			byte b = in.readByte();
			length |= (b & 127) << (i * 7);
			if ((b & 128) == 0) {
				if (in.readableBytes() < length) {
					in.resetReaderIndex();
				} else {
					out.add(in.readRetainedSlice(length));
				}
				return;
			}
		}
		throw new CorruptedFrameException("length wider than 21-bit");
	}
}
