package com.bradero.KryptonHybrid.shared.network.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

/**
 * Room for the frame length in front of a codec's output, so the prepender can write the length
 * there instead of copying the frame behind it.
 *
 * <p>A buffer from {@link #allocate} is a heap buffer of a class of its own whose readable bytes
 * start after {@link #HEADER_BYTES} unused bytes; an ordinary buffer is never of that class. The
 * length goes in as a varint padded to exactly 3 bytes (length 5 is {@code 85 80 00}), which the
 * game's frame decoder reads like any varint of up to 3 bytes.
 */
public final class ReservedFrameHeader {

    public static final int HEADER_BYTES = 3;

    /** The largest length a 3-byte varint holds. */
    private static final int MAX_LENGTH = (1 << 21) - 1;

    private ReservedFrameHeader() {
    }

    /** An empty buffer with the header room reserved and room for bodyCapacity more bytes. */
    public static ByteBuf allocate(ByteBufAllocator alloc, int bodyCapacity) {
        return new Reserved(alloc, HEADER_BYTES + bodyCapacity);
    }

    /**
     * Writes the length of buf's readable bytes into its reserved room and makes the room readable.
     * Returns false, leaving buf untouched, when buf has no untouched reserved room or its length
     * does not fit in 3 bytes.
     */
    public static boolean prependLength(ByteBuf buf) {
        // The reader index still at HEADER_BYTES means nothing has been read or prepended yet.
        if (!(buf instanceof Reserved) || buf.readerIndex() != HEADER_BYTES || buf.readableBytes() > MAX_LENGTH) {
            return false;
        }
        int length = buf.readableBytes();
        buf.setByte(0, length & 0x7F | 0x80);
        buf.setByte(1, length >>> 7 & 0x7F | 0x80);
        buf.setByte(2, length >>> 14);
        buf.readerIndex(0);
        return true;
    }

    private static final class Reserved extends UnpooledHeapByteBuf {
        Reserved(ByteBufAllocator alloc, int capacity) {
            super(alloc, capacity, Integer.MAX_VALUE);
            setIndex(HEADER_BYTES, HEADER_BYTES);
        }
    }
}
