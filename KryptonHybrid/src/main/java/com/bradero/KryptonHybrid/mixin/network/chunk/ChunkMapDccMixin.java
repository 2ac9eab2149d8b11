/*
 * Routes a player's chunk tracking changes through a delayed chunk cache for this map's dimension.
 * When the view changes, cached chunks outside the new center are evicted first, or all of them
 * for a view that is not positioned. Each entering chunk is then looked up in the cache and is
 * sent only on a miss or a stale entry. Each leaving chunk is offered to the cache before it is
 * dropped. Every map tick hands the cache this level's players for eviction, and chunks whose
 * biomes are resent get marked as changed.
 */
package com.bradero.KryptonHybrid.mixin.network.chunk;

import com.bradero.KryptonHybrid.shared.network.chunk.ChunkChangeStamp;
import com.bradero.KryptonHybrid.shared.network.chunk.DelayedChunkCache;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ChunkTrackingView;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.EventHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkMap.class)
public abstract class ChunkMapDccMixin {
	@Shadow
	@Final
	ServerLevel level;

	@Shadow
	private void markChunkPendingToSend(ServerPlayer player, ChunkPos chunkPos) {
		throw new AssertionError();
	}

	@Shadow
	protected abstract ChunkHolder getVisibleChunkIfPresent(long chunkPos);

	// Before the tracking diff runs, evict cached chunks outside the new center's range,
	// or all of them if the new view is not positioned.
	@Inject(method = "applyChunkTrackingView", at = @At("HEAD"))
	private void krypton$evictBeforeCenterMoves(ServerPlayer player, ChunkTrackingView view, CallbackInfo ci) {
		// Players in another level are skipped, since the cache calls here use this map's
		// dimension.
		if (player.level() != level) {
			return;
		}
		if (view instanceof ChunkTrackingView.Positioned positioned) {
			ChunkPos center = positioned.center();
			DelayedChunkCache.INSTANCE.evictOutsideClientRange(player, level.dimension(), center.x, center.z, ChunkMapDccMixin::dropChunkDeferred);
		} else {
			DelayedChunkCache.INSTANCE.evictAll(player, level.dimension(), ChunkMapDccMixin::dropChunkDeferred);
		}
	}

	@Inject(method = "resendBiomesForChunks", at = @At("HEAD"))
	private void krypton$stampBiomeResend(final List<ChunkAccess> chunks, CallbackInfo ci) {
		for (ChunkAccess chunk : chunks) {
			if (chunk instanceof ChunkChangeStamp stamp) {
				stamp.krypton$markChanged();
			}
		}
	}

	/**
	 * Replaces the vanilla difference call so entering and leaving chunks go through the cache;
	 * the send and drop callbacks passed in are ignored.
	 */
	@Redirect(method = "applyChunkTrackingView", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ChunkTrackingView;difference(Lnet/minecraft/server/level/ChunkTrackingView;Lnet/minecraft/server/level/ChunkTrackingView;Ljava/util/function/Consumer;Ljava/util/function/Consumer;)V"))
	private void krypton$applyDccToTrackingDiff(ChunkTrackingView oldView, ChunkTrackingView newView, Consumer<ChunkPos> markSendCallback, Consumer<ChunkPos> dropCallback, ServerPlayer player, ChunkTrackingView requestedView) {
		ResourceKey<Level> dim = level.dimension();
		ChunkTrackingView.difference(
			oldView, newView,
			pos -> {
				ChunkHolder holder = getVisibleChunkIfPresent(pos.toLong());
				// The chunk is null when no holder exists or its full chunk is not loaded yet,
				// because getNow falls back to the unloaded result.
				LevelChunk chunk = holder == null ? null : (LevelChunk) ((ChunkResult<LevelChunk>) holder.getFullChunkFuture().getNow(ChunkHolder.UNLOADED_LEVEL_CHUNK)).orElse(null);
				DelayedChunkCache.Result result = DelayedChunkCache.INSTANCE.onChunkEnter(player, dim, pos, chunk);
				// On a hit the chunk is neither re-sent nor marked pending.
				if (result == DelayedChunkCache.Result.HIT) {
					return;
				}
				// A stale entry fires an unwatch event before the chunk is queued to send again.
				if (result == DelayedChunkCache.Result.STALE) {
					EventHooks.fireChunkUnWatch(player, pos, level);
				}
				markChunkPendingToSend(player, pos);
			},
			pos -> {
				// The drop is skipped only when the new view is positioned, the chunk is no longer
				// waiting to be sent, and the cache accepts it; otherwise the chunk is unwatched
				// and dropped at once.
				if ((newView instanceof ChunkTrackingView.Positioned) && !player.connection.chunkSender.isPending(pos.toLong()) && DelayedChunkCache.INSTANCE.onChunkLeave(player, dim, pos)) {
					return;
				}
				krypton$dropChunkNow(player, pos);
			}
		);
	}

	@Unique
	private static void krypton$dropChunkNow(ServerPlayer player, ChunkPos chunkPos) {
		EventHooks.fireChunkUnWatch(player, chunkPos, player.serverLevel());
		player.connection.chunkSender.dropChunk(player, chunkPos);
	}

	/**
	 * Runs after each map tick and lets the cache evict entries for this level's players.
	 */
	@Inject(method = "tick()V", at = @At("RETURN"))
	private void tick$evictDccCache(CallbackInfo ci) {
		DelayedChunkCache.INSTANCE.tick(level.dimension(), level.players(), ChunkMapDccMixin::dropChunkDeferred);
	}

	/**
	 * Serves as the callback for cache evictions from both the view change and the tick; it fires
	 * the unwatch event before removing the chunk from the player's sender.
	 */
	@Unique
	private static void dropChunkDeferred(ServerPlayer player, ChunkPos chunkPos) {
		EventHooks.fireChunkUnWatch(player, chunkPos, player.serverLevel());
		player.connection.chunkSender.dropChunk(player, chunkPos);
	}

}
