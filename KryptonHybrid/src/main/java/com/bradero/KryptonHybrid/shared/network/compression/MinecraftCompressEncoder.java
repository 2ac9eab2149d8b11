package com.bradero.KryptonHybrid.shared.network.compression;

import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;
import com.bradero.KryptonHybrid.shared.network.util.ReservedFrameHeader;
import com.velocitypowered.natives.compression.VelocityCompressor;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Zlib compression in the game's wire format: each frame holds the packet's uncompressed length as
 * a varint followed by the deflated packet, or a length of 0 followed by the raw packet when it is
 * smaller than the threshold. The output keeps room for the frame length in front
 * ({@link ReservedFrameHeader}). The compressor is shared with the connection's decoder.
 */
public class MinecraftCompressEncoder extends MessageToByteEncoder<ByteBuf> {
    private final VelocityCompressor compressor;
    private volatile int threshold;

    public MinecraftCompressEncoder(int threshold, VelocityCompressor compressor) {
        this.threshold = threshold;
        this.compressor = compressor;
    }

    @Override
    protected ByteBuf allocateBuffer(ChannelHandlerContext ctx, ByteBuf msg, boolean preferDirect) {
        // The length varint and the packet; deflate grows the buffer when data does not shrink.
        return ReservedFrameHeader.allocate(ctx.alloc(), 5 + msg.readableBytes());
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
        int size = msg.readableBytes();
        if (size < threshold) {
            writeVarInt(out, 0);
            out.writeBytes(msg);
        } else {
            writeVarInt(out, size);
            compressor.deflate(msg, out);
        }
        NetworkTrafficStats.INSTANCE.recordSent(1, size, out.readableBytes());
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        compressor.close();
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
