package com.bradero.KryptonHybrid.shared.network.compression;

import static com.bradero.KryptonHybrid.shared.network.compression.MinecraftCompressEncoder.writeVarInt;

import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;
import com.bradero.KryptonHybrid.shared.network.util.ReservedFrameHeader;
import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdCompressCtx;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Zstd compression in the game's framing. Every frame starts with a varint length:
 * <ul>
 * <li>0: a packet smaller than the threshold follows raw.</li>
 * <li>otherwise a flags byte follows, then one zstd frame. {@link #FLAG_DICTIONARY} says the zstd
 * frame was made with the agreed dictionary (this encoder uses it for every frame when it has
 * one), so frames with and without it are told apart. Without {@link #FLAG_BATCH} the length is
 * the packet's uncompressed size and the zstd frame holds that one packet.</li>
 * <li>A batch frame has {@link #FLAG_BATCH} set; its length is the decompressed size of the whole
 * batch, the flags byte is followed by a varint packet count, and the zstd frame holds that many
 * entries of (varint packet length, packet bytes). Size and count stay within
 * {@link BatchFrames}' limits, and a batch holds at least two packets.</li>
 * </ul>
 * With batchFrames set (the server side, where both peers support them) the packets written
 * between two flushes go out as one batch frame; a single packet goes out as a frame of its own,
 * and so does one too large for a batch, after the batch gathered before it.
 * The output keeps room for the frame length in front ({@link ReservedFrameHeader}).
 */
public class ZstdCompressEncoder extends MessageToByteEncoder<ByteBuf> {
    static final int FLAG_DICTIONARY = 1;
    static final int FLAG_BATCH = 2;

    private final ZstdCompressCtx compressor;
    /** {@link #FLAG_DICTIONARY} when a dictionary is loaded, else 0. */
    private final int dictionaryFlag;
    private final boolean batchFrames;
    private volatile int threshold;

    /** The packets written since the last flush, their promises, and their size as batch entries. */
    private final List<ByteBuf> pending = new ArrayList<>();
    private final List<ChannelPromise> pendingPromises = new ArrayList<>();
    private int pendingBytes;

    public ZstdCompressEncoder(int threshold, ZstdCompressCtx compressor, byte[] dictionary, boolean batchFrames) {
        this.threshold = threshold;
        this.compressor = compressor;
        if (dictionary != null) {
            compressor.loadDict(dictionary);
        }
        this.dictionaryFlag = dictionary != null ? FLAG_DICTIONARY : 0;
        this.batchFrames = batchFrames;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (!batchFrames || !(msg instanceof ByteBuf packet)) {
            super.write(ctx, msg, promise);
            return;
        }
        int entry = varIntSize(packet.readableBytes()) + packet.readableBytes();
        if (pending.size() == BatchFrames.MAX_PACKETS || pendingBytes + entry > BatchFrames.MAX_BATCH_BYTES) {
            writePending(ctx);
        }
        if (entry > BatchFrames.MAX_BATCH_BYTES) {
            super.write(ctx, msg, promise);
            return;
        }
        pending.add(packet);
        pendingPromises.add(promise);
        pendingBytes += entry;
    }

    @Override
    public void flush(ChannelHandlerContext ctx) throws Exception {
        writePending(ctx);
        ctx.flush();
    }

    @Override
    protected ByteBuf allocateBuffer(ChannelHandlerContext ctx, ByteBuf msg, boolean preferDirect) {
        int size = msg.readableBytes();
        return ReservedFrameHeader.allocate(ctx.alloc(), 6 + (size < threshold ? size : (int) Zstd.compressBound(size)));
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
        int size = msg.readableBytes();
        if (size < threshold) {
            writeVarInt(out, 0);
            out.writeBytes(msg);
        } else {
            writeVarInt(out, size);
            out.writeByte(dictionaryFlag);
            if (msg.hasArray()) {
                compress(msg.array(), msg.arrayOffset() + msg.readerIndex(), size, out);
            } else {
                compress(ByteBufUtil.getBytes(msg), 0, size, out);
            }
        }
        NetworkTrafficStats.INSTANCE.recordSent(1, size, out.readableBytes());
    }

    /** Sends the pending packets: one alone as its own frame, more as a batch frame. */
    private void writePending(ChannelHandlerContext ctx) throws Exception {
        int count = pending.size();
        if (count == 0) {
            return;
        }
        List<ChannelPromise> promises = new ArrayList<>(pendingPromises);
        pendingPromises.clear();
        if (count == 1) {
            ByteBuf packet = pending.remove(0);
            pendingBytes = 0;
            super.write(ctx, packet, promises.get(0));
            return;
        }
        byte[] batch = new byte[pendingBytes];
        ByteBuf entries = Unpooled.wrappedBuffer(batch).clear();
        int original = 0;
        for (ByteBuf packet : pending) {
            original += packet.readableBytes();
            writeVarInt(entries, packet.readableBytes());
            entries.writeBytes(packet);
            packet.release();
        }
        pending.clear();
        pendingBytes = 0;

        ByteBuf frame = ReservedFrameHeader.allocate(ctx.alloc(), 11 + (int) Zstd.compressBound(batch.length));
        writeVarInt(frame, batch.length);
        frame.writeByte(FLAG_BATCH | dictionaryFlag);
        writeVarInt(frame, count);
        try {
            compress(batch, 0, batch.length, frame);
        } catch (RuntimeException e) {
            frame.release();
            promises.forEach(promise -> promise.tryFailure(e));
            throw e;
        }
        NetworkTrafficStats.INSTANCE.recordSent(count, original, frame.readableBytes());
        ctx.write(frame).addListener(future -> {
            for (ChannelPromise promise : promises) {
                if (future.isSuccess()) {
                    promise.trySuccess();
                } else {
                    promise.tryFailure(future.cause());
                }
            }
        });
    }

    private void compress(byte[] src, int offset, int length, ByteBuf out) {
        out.ensureWritable((int) Zstd.compressBound(length));
        int written = compressor.compressByteArray(out.array(), out.arrayOffset() + out.writerIndex(), out.writableBytes(),
                src, offset, length);
        out.writerIndex(out.writerIndex() + written);
    }

    private static int varIntSize(int value) {
        return value < 1 << 7 ? 1 : value < 1 << 14 ? 2 : value < 1 << 21 ? 3 : value < 1 << 28 ? 4 : 5;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        // Packets written before the removal still go out as they were meant to.
        writePending(ctx);
        compressor.close();
    }
}
