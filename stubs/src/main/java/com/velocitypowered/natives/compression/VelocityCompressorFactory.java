// Stand-in for the velocity native library's compressor factory (plain Java replacement; not the library's code).
package com.velocitypowered.natives.compression;

public final class VelocityCompressorFactory {
    /** A zlib compressor deflating at the given level (0 to 9). */
    public VelocityCompressor create(int level) {
        return new VelocityCompressor(level);
    }
}
