package com.bradero.KryptonHybrid.mixin.network.chunk;

import com.bradero.KryptonHybrid.shared.network.chunk.ChunkChangeStamp;

import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Makes every chunk a {@link ChunkChangeStamp}; 0 means it has not changed since it was loaded. */
@Mixin(LevelChunk.class)
public abstract class LevelChunkChangeStampMixin implements ChunkChangeStamp {

    /** Written on the server thread and read by the network threads. */
    @Unique private volatile long krypton$stamp;

    @Override
    public long krypton$changeStamp() {
        return this.krypton$stamp;
    }

    @Override
    public void krypton$markChanged() {
        this.krypton$stamp = ChunkChangeStamp.next();
    }
}
