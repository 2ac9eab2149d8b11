package com.bradero.KryptonHybrid.mixin.network.flushconsolidation;

import com.bradero.KryptonHybrid.shared.network.broadcast.BroadcastBundleCollector;
import com.bradero.KryptonHybrid.shared.network.broadcast.EntityBundleCollector;
import com.bradero.KryptonHybrid.shared.network.flow.FlushWindows;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets {@link ChunkMap#tick()} with a flush window.
 *
 * <p>At the head, any pending {@link EntityBundleCollector} batch is
 * flushed and a new one is opened for the duration of the tick. If a
 * {@link BroadcastBundleCollector} batch is already open, it is flushed
 * and no new outermost {@link FlushWindows} window is opened; otherwise
 * an outermost window is opened here and closed again at the return.</p>
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapFlushMixin {

    @Unique private ServerLevel krypton$level() {
        return ((ChunkMapLevelAccessor) this).krypton$getLevel();
    }

    /**
     * Records at the head whether a broadcast batch was already open, so the return closes only a
     * window this tick opened.
     */
    @Unique private boolean krypton$nested;

    @Inject(method = "tick()V", at = @At("HEAD"))
    private void tick$openWindow(final CallbackInfo ci) {
        // Flushes entity packets queued before this tick so they are not merged into this tick's
        // batch.
        EntityBundleCollector.endBatchAndFlush();
        krypton$nested = BroadcastBundleCollector.isCollecting();
        if (krypton$nested) {
            // The already open outer window is reused; only its pending broadcasts are flushed.
            BroadcastBundleCollector.endBatchAndFlush();
        } else {
            FlushWindows.openOutermost(krypton$level());
        }
        // The entity batch begins after the window is settled, so everything collected during the
        // tick falls inside it.
        EntityBundleCollector.beginBatch();
    }

    @Inject(method = "tick()V", at = @At("RETURN"))
    private void tick$closeWindow(final CallbackInfo ci) {
        // Entity packets are flushed before the window closes, so they go out with it.
        EntityBundleCollector.endBatchAndFlush();
        if (!krypton$nested) {
            FlushWindows.closeOutermost(krypton$level());
        }
    }
}
