// Stand-in for the velocity native library's compressor: zlib through java.util.zip (not the library's code).
package com.velocitypowered.natives.compression;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** Zlib between ByteBufs; one instance serves a connection's encoder and decoder on its event loop. */
public final class VelocityCompressor {
    private final Deflater deflater;
    private final Inflater inflater = new Inflater();

    VelocityCompressor(int level) {
        this.deflater = new Deflater(level);
    }

    /**
     * Inflates the readable bytes of source onto the end of destination. The data must inflate to
     * exactly uncompressedSize bytes, or a DataFormatException is thrown.
     */
    public void inflate(ByteBuf source, ByteBuf destination, int uncompressedSize) throws DataFormatException {
        destination.ensureWritable(uncompressedSize);
        ByteBuffer out = destination.nioBuffer(destination.writerIndex(), uncompressedSize);
        inflater.setInput(source.nioBuffer());
        try {
            while (!inflater.finished()) {
                // No progress means the input ran out or the data is larger than claimed.
                if (inflater.inflate(out) == 0 && (inflater.needsInput() || inflater.needsDictionary() || !out.hasRemaining())) {
                    throw new DataFormatException("data does not inflate to the claimed " + uncompressedSize + " bytes");
                }
            }
            if (out.hasRemaining()) {
                throw new DataFormatException("data inflates to " + out.position() + " bytes, not the claimed " + uncompressedSize);
            }
            source.skipBytes(source.readableBytes());
            destination.writerIndex(destination.writerIndex() + uncompressedSize);
        } finally {
            inflater.reset();
        }
    }

    /** Deflates the readable bytes of source onto the end of destination, growing it as needed. */
    public void deflate(ByteBuf source, ByteBuf destination) {
        deflater.setInput(source.nioBuffer());
        deflater.finish();
        while (!deflater.finished()) {
            destination.ensureWritable(8192);
            ByteBuffer out = destination.nioBuffer(destination.writerIndex(), destination.writableBytes());
            destination.writerIndex(destination.writerIndex() + deflater.deflate(out));
        }
        source.skipBytes(source.readableBytes());
        deflater.reset();
    }

    /** Frees the zlib streams; calling it again does nothing. */
    public void close() {
        deflater.end();
        inflater.end();
    }
}
