package com.bradero.KryptonHybrid.mixin.network.flushconsolidation;

import com.bradero.KryptonHybrid.shared.network.broadcast.BroadcastBundleCollector;
import com.bradero.KryptonHybrid.shared.network.chunk.ChunkChangeStamp;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@link ChunkHolder#broadcast}, the chunk-level broadcast to the
 * players tracking this chunk.
 *
 * <p>Every call marks the ticking chunk as changed. While a
 * {@link BroadcastBundleCollector} batch is open, the packet is handed to
 * the collector for each target player instead of being sent directly,
 * and the vanilla send is cancelled.</p>
 */
@Mixin(ChunkHolder.class)
public abstract class ChunkHolderBroadcastMixin {

    /**
     * Used to compute the same player list the direct send would reach, so collected delivery
     * matches the vanilla audience.
     */
    @Accessor("playerProvider")
    abstract ChunkHolder.PlayerProvider krypton$getPlayerProvider();

    @Accessor("pos")
    abstract ChunkPos krypton$getPos();

    @Inject(
            method = "broadcast",
            at = @At("HEAD"),
            cancellable = true
    )
    private void krypton$collectBroadcast(final Packet<?> packet, final boolean boundaryOnly, final CallbackInfo ci) {

        // Marks the chunk before the collecting check, so the stamp updates whether the packet is
        // collected or sent directly.
        LevelChunk chunk = ((ChunkHolder) (Object) this).m_212234_();
        if (chunk != null) {
            ((ChunkChangeStamp) chunk).krypton$markChanged();
        }

        // With no open batch, the head returns without cancelling and vanilla sends the packet
        // itself.
        if (!BroadcastBundleCollector.isCollecting()) {
            return;
        }

        List<ServerPlayer> targets =
                krypton$getPlayerProvider().m_183262_(krypton$getPos(), boundaryOnly);
        for (ServerPlayer sp : targets) {
            BroadcastBundleCollector.collect(sp, packet);
        }
        // Cancel only after every target has the packet, or it would be sent twice; an empty
        // target list drops it.
        ci.cancel();
    }
}
