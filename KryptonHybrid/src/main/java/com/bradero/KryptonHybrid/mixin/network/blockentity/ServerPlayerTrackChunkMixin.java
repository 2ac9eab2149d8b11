/*
 * Hooks the head of trackChunk, where a chunk is sent to the player. Only connections that
 * implement BlockEntityDeltaHolder have their cache told to evict that chunk's x and z.
 */
package com.bradero.KryptonHybrid.mixin.network.blockentity;

import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaHolder;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Evicts the player's block-entity delta state for a chunk when that chunk is sent to the player.
 */
@Mixin(ServerPlayer.class)
public class ServerPlayerTrackChunkMixin {
	@Inject(method = "trackChunk", at = @At("HEAD"))
	private void krypton$resetBlockEntityDeltas(ChunkPos chunkPos, Packet<?> packet, CallbackInfo ci) {
		// The check is made on the connection field f_8906_, because the delta cache is held per
		// connection rather than by the player.
		if (((ServerPlayer) (Object) this).f_8906_ instanceof BlockEntityDeltaHolder holder) {
			holder.krypton$getBlockEntityDeltaCache().evictChunk(chunkPos.f_45578_, chunkPos.f_45579_);
		}
	}
}
