/*
 * Unpacks incoming frames in the game's zlib format. Each frame starts with a varint uncompressed
 * length: 0 means the rest is the raw packet, passed on as a slice; any other length means the
 * rest is inflated into a new buffer of exactly that size. The threshold can change between frames
 * through setThreshold, and the compressor is closed when the handler leaves the pipeline.
 * ZstdCompressDecoder reuses the static length check and varint reader.
 */
package com.bradero.KryptonHybrid.shared.network.compression;

import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;
import com.velocitypowered.natives.compression.VelocityCompressor;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Reads the frames of {@link MinecraftCompressEncoder}. With validate set (the server side) a
 * claimed length below the threshold or above the game's maximum is refused, as the game does;
 * without it (the client side) only the data itself must match its claimed length.
 */
public class MinecraftCompressDecoder extends MessageToMessageDecoder<ByteBuf> {
    /** The game's largest uncompressed packet, 8 MiB. */
    static final int MAX_UNCOMPRESSED_BYTES = 8 * 1024 * 1024;

    private final boolean validate;
    private final VelocityCompressor compressor;
    /**
     * Volatile, so a value set from another thread is seen by the next decode.
     */
    private volatile int threshold;

    public MinecraftCompressDecoder(int threshold, boolean validate, VelocityCompressor compressor) {
        this.threshold = threshold;
        this.validate = validate;
        this.compressor = compressor;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Taken before the varint is read, so the stats count the whole frame, header included.
        int wire = in.readableBytes();
        int claimed = readVarInt(in);
        if (claimed == 0) {
            // The slice shares the input's memory; it is retained because the decoder base class
            // releases the input after decode returns.
            out.add(in.readRetainedSlice(in.readableBytes()));
            NetworkTrafficStats.INSTANCE.recordReceived(1, wire);
            return;
        }
        // Checked before allocating, so with validate set an out-of-range claim never sizes a
        // buffer.
        checkClaimedLength(claimed, threshold, validate);
        ByteBuf packet = ctx.alloc().buffer(claimed);
        try {
            compressor.inflate(in, packet, claimed);
        } catch (Exception e) {
            // The buffer never reached out, so nothing else would release it.
            packet.release();
            throw e;
        }
        out.add(packet);
        NetworkTrafficStats.INSTANCE.recordReceived(1, wire);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        compressor.close();
    }

    /**
     * With threshold 256 and validate set: 100 fails, 300 passes, and 9,000,000 fails because it
     * is above 8,388,608. Without validate, only a negative length fails.
     */
    static void checkClaimedLength(int claimed, int threshold, boolean validate) {
        if (claimed < 0) {
            throw new DecoderException("Badly compressed packet: negative length " + claimed);
        }
        if (validate && claimed < threshold) {
            throw new DecoderException("Badly compressed packet: length " + claimed + " is below the threshold of " + threshold);
        }
        if (validate && claimed > MAX_UNCOMPRESSED_BYTES) {
            throw new DecoderException("Badly compressed packet: length " + claimed + " is above the maximum of " + MAX_UNCOMPRESSED_BYTES);
        }
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        // Each byte adds 7 bits and sets 0x80 when another byte follows. For example, 0xAC 0x02
        // gives 44 | 2<<7 = 300. Five bytes cover 35 bits, so a sixth is refused.
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new CorruptedFrameException("VarInt longer than 5 bytes");
    }
}
