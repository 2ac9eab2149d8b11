// Stand-in for the velocity native library's Natives (plain Java replacement; not the library's code).
package com.velocitypowered.natives.util;

import com.velocitypowered.natives.compression.VelocityCompressorFactory;
import com.velocitypowered.natives.encryption.VelocityCipherFactory;

import java.util.function.Supplier;

/** The loaders of the compression and cipher factories; this stand-in has only the Java ones. */
public final class Natives {
    public static final Supplier<VelocityCompressorFactory> compress = VelocityCompressorFactory::new;
    public static final Supplier<VelocityCipherFactory> cipher = VelocityCipherFactory::new;

    private Natives() {
    }
}
