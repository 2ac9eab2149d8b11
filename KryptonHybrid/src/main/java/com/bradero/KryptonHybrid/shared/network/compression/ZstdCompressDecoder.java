package com.bradero.KryptonHybrid.shared.network.compression;

import static com.bradero.KryptonHybrid.shared.network.compression.MinecraftCompressDecoder.readVarInt;
import static com.bradero.KryptonHybrid.shared.network.compression.ZstdCompressEncoder.FLAG_BATCH;
import static com.bradero.KryptonHybrid.shared.network.compression.ZstdCompressEncoder.FLAG_DICTIONARY;

import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;
import com.github.luben.zstd.ZstdDecompressCtx;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Reads the frames of {@link ZstdCompressEncoder} (its comment describes them). A frame flagged
 * with the dictionary is read with the dictionary context, which is null when none was agreed.
 * Batch frames are accepted only with batchFrames set (the client side); their size and count
 * are checked against {@link BatchFrames}' limits before anything is allocated, and a batch whose
 * entries do not fill it exactly is refused whole. With validate set a single packet's length is
 * checked as {@link MinecraftCompressDecoder} does.
 */
public class ZstdCompressDecoder extends MessageToMessageDecoder<ByteBuf> {
    private final boolean validate;
    private final ZstdDecompressCtx decompressor;
    private final ZstdDecompressCtx dictionaryDecompressor;
    private final boolean batchFrames;
    private volatile int threshold;

    public ZstdCompressDecoder(int threshold, boolean validate, ZstdDecompressCtx decompressor,
                               ZstdDecompressCtx dictionaryDecompressor, boolean batchFrames) {
        this.threshold = threshold;
        this.validate = validate;
        this.decompressor = decompressor;
        this.dictionaryDecompressor = dictionaryDecompressor;
        this.batchFrames = batchFrames;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        int wire = in.readableBytes();
        int claimed = readVarInt(in);
        if (claimed == 0) {
            out.add(in.readRetainedSlice(in.readableBytes()));
            NetworkTrafficStats.INSTANCE.recordReceived(1, wire);
            return;
        }
        int flags = in.readUnsignedByte();
        if ((flags & ~(FLAG_DICTIONARY | FLAG_BATCH)) != 0) {
            throw new DecoderException("Unknown zstd frame flags " + flags);
        }
        ZstdDecompressCtx context = (flags & FLAG_DICTIONARY) != 0 ? dictionaryDecompressor : decompressor;
        if (context == null) {
            throw new DecoderException("Zstd frame made with a dictionary, but none was agreed");
        }
        if ((flags & FLAG_BATCH) == 0) {
            MinecraftCompressDecoder.checkClaimedLength(claimed, threshold, validate);
            out.add(decompress(ctx, context, in, claimed));
            NetworkTrafficStats.INSTANCE.recordReceived(1, wire);
            return;
        }
        if (!batchFrames) {
            throw new DecoderException("Zstd batch frame on a connection without batch frames");
        }
        int count = readVarInt(in);
        // Every entry takes at least one byte, so a batch cannot hold more packets than bytes.
        if (count < 2 || count > BatchFrames.MAX_PACKETS || claimed < 0 || claimed > BatchFrames.MAX_BATCH_BYTES
                || count > claimed) {
            throw new DecoderException("Zstd batch of " + count + " packets in " + claimed + " bytes is past the limits");
        }
        ByteBuf batch = decompress(ctx, context, in, claimed);
        try {
            split(batch, count, out);
            NetworkTrafficStats.INSTANCE.recordReceived(count, wire);
        } finally {
            batch.release();
        }
    }

    /** The rest of in decompressed; it must come to exactly size bytes. */
    private static ByteBuf decompress(ChannelHandlerContext ctx, ZstdDecompressCtx context, ByteBuf in, int size) {
        ByteBuf data = ctx.alloc().heapBuffer(size, size);
        try {
            int length = in.readableBytes();
            int dst = data.arrayOffset() + data.writerIndex();
            int written = in.hasArray()
                    ? context.decompressByteArray(data.array(), dst, size, in.array(), in.arrayOffset() + in.readerIndex(), length)
                    : context.decompressByteArray(data.array(), dst, size, ByteBufUtil.getBytes(in), 0, length);
            in.skipBytes(length);
            if (written != size) {
                throw new DecoderException("Zstd frame holds " + written + " bytes, not the claimed " + size);
            }
            data.writerIndex(size);
            return data;
        } catch (RuntimeException e) {
            data.release();
            throw e;
        }
    }

    /** Adds the batch's packets to out; nothing is added from a broken batch. */
    private static void split(ByteBuf batch, int count, List<Object> out) {
        int start = batch.readerIndex();
        for (int i = 0; i < count; i++) {
            int length = readVarInt(batch);
            if (length < 0 || length > batch.readableBytes()) {
                throw new DecoderException("Zstd batch entry of " + length + " bytes overruns the batch");
            }
            batch.skipBytes(length);
        }
        if (batch.isReadable()) {
            throw new DecoderException("Zstd batch has bytes left after its " + count + " packets");
        }
        batch.readerIndex(start);
        for (int i = 0; i < count; i++) {
            out.add(batch.readRetainedSlice(readVarInt(batch)));
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        decompressor.close();
        if (dictionaryDecompressor != null) {
            dictionaryDecompressor.close();
        }
    }
}
