package com.bradero.KryptonHybrid.mixin.network.flushconsolidation;

import com.bradero.KryptonHybrid.shared.network.broadcast.BroadcastBundleCollector;
import com.bradero.KryptonHybrid.shared.network.broadcast.EntityBundleCollector;
import com.bradero.KryptonHybrid.shared.network.flow.FlushWindows;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@link ServerChunkCache#tickChunks()}. By injecting at the
 * "broadcast" string-constant push, a flush window opens right before the
 * chunk broadcast phase and closes at the RETURN of {@code tickChunks}.
 *
 * <p>The {@link BroadcastBundleCollector} batch is bracketed in the
 * same window, so broadcasts in that phase are collected and flushed
 * together.</p>
 */
@Mixin(ServerChunkCache.class)
public class ServerChunkCacheBroadcastMixin {

    @Unique private ServerLevel krypton$level() {
        return ((ServerChunkCacheLevelAccessor) this).krypton$getLevel();
    }

    /**
     * RETURN also fires when the broadcast constant is never reached, so the close is done only
     * for a window opened by this call.
     */
    @Unique private boolean krypton$windowOpen;

    @Inject(
            method = "tickChunks",
            at = @At(value = "CONSTANT", args = "stringValue=broadcast", shift = At.Shift.BEFORE)
    )
    private void krypton$beforeBroadcast(final CallbackInfo ci) {
        // Batches left over from earlier phases are flushed first so they do not join this window.
        BroadcastBundleCollector.endBatchAndFlush();
        EntityBundleCollector.endBatchAndFlush();
        FlushWindows.openOutermost(this.krypton$level());
        // The broadcast batch begins after the window opens, so broadcasts from this phase are
        // held and flushed together.
        BroadcastBundleCollector.beginBatch();
        this.krypton$windowOpen = true;
    }

    @Inject(method = "tickChunks", at = @At("RETURN"))
    private void krypton$afterBroadcast(final CallbackInfo ci) {
        if (!this.krypton$windowOpen) return;
        // Cleared before flushing so the next tickChunks starts with no open window.
        this.krypton$windowOpen = false;
        BroadcastBundleCollector.endBatchAndFlush();
        FlushWindows.closeOutermost(this.krypton$level());
    }
}
