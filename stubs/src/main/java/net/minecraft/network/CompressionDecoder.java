// Stand-in for Minecraft 1.19.2's CompressionDecoder (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Reverses CompressionEncoder; with validate, a claimed length below the threshold or over 8 MiB is refused. */
public class CompressionDecoder extends ByteToMessageDecoder {
	public static final int MAXIMUM_UNCOMPRESSED_LENGTH = 8388608;
	private final Inflater inflater = new Inflater();
	private int threshold;
	private boolean validate;

	public CompressionDecoder(int threshold, boolean validate) {
		this.threshold = threshold;
		this.validate = validate;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws DataFormatException {
		if (!in.isReadable()) {
			return;
		}
		FriendlyByteBuf buf = new FriendlyByteBuf(in);
		int size = buf.m_130242_();
		if (size == 0) {
			out.add(buf.readBytes(buf.readableBytes()));
		} else {
			if (this.validate && (size < this.threshold || size > MAXIMUM_UNCOMPRESSED_LENGTH)) {
				// The game throws two messages here, one naming the threshold and one the 8388608
				// maximum; both cases share this one.
				throw new DecoderException("Badly compressed packet - size of " + size + " is invalid");
			}
			byte[] input = new byte[buf.readableBytes()];
			buf.readBytes(input);
			this.inflater.setInput(input);
			byte[] output = new byte[size];
			this.inflater.inflate(output);
			this.inflater.reset();
			out.add(ctx.alloc().buffer(size).writeBytes(output));
		}
		in.readerIndex(buf.readerIndex());
	}

	public void setThreshold(int threshold, boolean validate) {
		this.threshold = threshold;
		this.validate = validate;
	}
}
