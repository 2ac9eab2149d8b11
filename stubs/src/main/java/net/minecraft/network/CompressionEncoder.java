// Stand-in for Minecraft 1.19.2's CompressionEncoder (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.zip.Deflater;

/** zlib through java.util.zip: the uncompressed length (0 for a raw packet), then the data. */
public class CompressionEncoder extends MessageToByteEncoder<ByteBuf> {
	private final byte[] chunk = new byte[8192];
	private final Deflater deflater = new Deflater();
	private int threshold;

	public CompressionEncoder(int threshold) {
		this.threshold = threshold;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
		int size = msg.readableBytes();
		FriendlyByteBuf buf = new FriendlyByteBuf(out);
		if (size < this.threshold) {
			buf.m_130130_(0);
			buf.writeBytes(msg);
		} else {
			byte[] input = new byte[size];
			msg.readBytes(input);
			buf.m_130130_(size);
			this.deflater.setInput(input);
			this.deflater.finish();
			while (!this.deflater.finished()) {
				buf.writeBytes(this.chunk, 0, this.deflater.deflate(this.chunk));
			}
			this.deflater.reset();
		}
		out.writerIndex(buf.writerIndex());
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
