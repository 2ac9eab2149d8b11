// Stand-in for Minecraft 1.19.2's CipherDecoder (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import javax.crypto.Cipher;

/** The game's Java cipher, applied to every incoming byte. */
public class CipherDecoder extends MessageToMessageDecoder<ByteBuf> {
	private final Cipher cipher;

	public CipherDecoder(Cipher cipher) {
		this.cipher = cipher;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
		byte[] input = new byte[msg.readableBytes()];
		msg.readBytes(input);
		out.add(Unpooled.wrappedBuffer(this.cipher.update(input)));
	}
}
