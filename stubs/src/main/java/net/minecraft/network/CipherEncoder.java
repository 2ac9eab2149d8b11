// Stand-in for Minecraft 1.19.2's CipherEncoder (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import javax.crypto.Cipher;

/** The game's Java cipher, applied to every outgoing byte. */
public class CipherEncoder extends MessageToByteEncoder<ByteBuf> {
	private final Cipher cipher;

	public CipherEncoder(Cipher cipher) {
		this.cipher = cipher;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
		byte[] input = new byte[msg.readableBytes()];
		msg.readBytes(input);
		out.writeBytes(this.cipher.update(input));
	}
}
