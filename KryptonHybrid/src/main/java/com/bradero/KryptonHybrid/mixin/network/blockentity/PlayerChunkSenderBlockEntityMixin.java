/*
 * When a chunk is sent to a player, clears that player's block entity delta cache for the chunk
 * before the send starts, so later block entity updates are not encoded against data from before
 * the fresh chunk copy.
 */
package com.bradero.KryptonHybrid.mixin.network.blockentity;

import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Invalidates the player's block entity delta bases for a chunk whenever that chunk is sent.
 */
@Mixin(PlayerChunkSender.class)
public abstract class PlayerChunkSenderBlockEntityMixin {

	@Inject(method = "sendChunk", at = @At("HEAD"))
	private static void krypton$resetBlockEntityDeltas(ServerGamePacketListenerImpl packetListener, ServerLevel level, LevelChunk chunk, CallbackInfo ci) {
		// Only listeners that carry the delta cache are affected; any other listener is left
		// alone.
		if (packetListener instanceof BlockEntityDeltaHolder holder) {
			ChunkPos pos = chunk.getPos();
			holder.krypton$getBlockEntityDeltaCache().evictChunk(pos.x, pos.z);
		}
	}

}
