/*
 * Inbound half of the cipher pair. Each ByteBuf read from the channel is decrypted in place and
 * the same object is fired on, so no copy is made; any other message passes through untouched.
 */
package com.bradero.KryptonHybrid.shared.network.pipeline;

import com.velocitypowered.natives.encryption.VelocityCipher;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Decrypts each incoming buffer in place and passes the same buffer on.
 */
public class MinecraftCipherDecoder extends ChannelInboundHandlerAdapter {
    private final VelocityCipher cipher;

    public MinecraftCipherDecoder(VelocityCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof ByteBuf buf) {
            cipher.process(buf);
        }
        ctx.fireChannelRead(msg);
    }

    /**
     * The handler owns its cipher: taking it out of the pipeline closes the cipher, so one cipher
     * cannot serve two handlers.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        cipher.close();
    }
}
