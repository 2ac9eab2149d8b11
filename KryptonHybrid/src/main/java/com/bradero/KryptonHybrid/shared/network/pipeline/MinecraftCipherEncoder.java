/*
 * Outbound half of the cipher pair. Each ByteBuf written is encrypted in place, then the same
 * object is written on with the caller's promise, so completion is still reported to the original
 * writer; other messages pass through unchanged.
 */
package com.bradero.KryptonHybrid.shared.network.pipeline;

import com.velocitypowered.natives.encryption.VelocityCipher;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

/**
 * Encrypts each outgoing buffer in place and passes the same buffer on.
 */
public class MinecraftCipherEncoder extends ChannelOutboundHandlerAdapter {
    private final VelocityCipher cipher;

    public MinecraftCipherEncoder(VelocityCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        if (msg instanceof ByteBuf buf) {
            cipher.process(buf);
        }
        ctx.write(msg, promise);
    }

    /**
     * The cipher is closed when the handler leaves the pipeline, so the cipher's life ends with
     * this handler's.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        cipher.close();
    }
}
