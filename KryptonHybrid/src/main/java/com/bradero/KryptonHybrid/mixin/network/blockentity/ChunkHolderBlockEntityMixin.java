/*
 * Takes over block-entity update broadcasts for a chunk while delta mode is on. The head injection
 * builds the update packet itself and, for each player watching the chunk, sends either a full
 * packet, a delta built from that player's per-connection cache, or nothing, and then cancels
 * vanilla's send. With delta mode off, it only clears each watcher's cached base for the block and
 * lets vanilla send. Every packet goes through krypton$send, which offers it to the broadcast
 * bundle collector first.
 */
package com.bradero.KryptonHybrid.mixin.network.blockentity;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaCache;
import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaHolder;
import com.bradero.KryptonHybrid.shared.network.broadcast.BroadcastBundleCollector;
import com.bradero.KryptonHybrid.shared.network.control.KryptonWireFormat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Delta-encodes block-entity broadcasts. Recipients that can read deltas get a delta packet built from
 * their own cache; all others receive the full packet.
 */
@Mixin(ChunkHolder.class)
public abstract class ChunkHolderBlockEntityMixin {
	@Accessor("playerProvider")
	abstract ChunkHolder.PlayerProvider krypton$getPlayerProvider();

	@Accessor("pos")
	abstract ChunkPos krypton$getPos();

	/**
	 * Vanilla goes on only when delta mode is off or when the update packet is not a
	 * ClientboundBlockEntityDataPacket; every other path cancels.
	 */
	@Inject(method = "broadcastBlockEntity", at = @At("HEAD"), cancellable = true)
	private void krypton$deltaBlockEntity(Level level, BlockPos blockPos, CallbackInfo ci) {
		if (!KryptonConfig.blockEntityDeltaEnabled) {
			// Vanilla sends the full packet, which each client keeps as its base; the players'
			// caches forget theirs, so the first update after the switch comes back on is full.
			for (ServerPlayer player : this.krypton$getPlayerProvider().m_183262_(this.krypton$getPos(), false)) {
				if (player.f_8906_ instanceof BlockEntityDeltaHolder holder) {
					holder.krypton$getBlockEntityDeltaCache().forget(blockPos.m_121878_());
				}
			}
			return;
		}
		BlockEntity blockEntity = level.m_7702_(blockPos);
		// A missing block entity or a null update packet ends the broadcast with nothing sent to
		// anyone.
		if (blockEntity == null) {
			ci.cancel();
			return;
		}
		Packet<?> packet = blockEntity.m_58483_();
		if (packet == null) {
			ci.cancel();
			return;
		}
		if (packet instanceof ClientboundBlockEntityDataPacket bePacket) {
			List<ServerPlayer> playerList = this.krypton$getPlayerProvider().m_183262_(this.krypton$getPos(), false);
			CompoundTag full = bePacket.m_131708_();
			// A null or m_128456_() tag gives the cache nothing to compare, so every watcher
			// receives the unchanged packet.
			if (full == null || full.m_128456_()) {
				for (ServerPlayer player : playerList) {
                    krypton$send(player, packet);
                }
				ci.cancel();
				return;
			}
			long packedPos = blockPos.m_121878_();
			for (ServerPlayer player : playerList) {
				// Players whose connection f_9742_ fails the wire-format check always receive the
				// full packet, and their cache is not consulted.
				if (!KryptonWireFormat.canWriteBlockEntityDelta(player.f_8906_.f_9742_)) {
					krypton$send(player, packet);
					continue;
				}
				if (player.f_8906_ instanceof BlockEntityDeltaHolder holder) {
					BlockEntityDeltaCache cache = holder.krypton$getBlockEntityDeltaCache();
					CompoundTag delta = cache.computeDelta(packedPos, full);
					// null: nothing to send to this player
					if (delta == null) {
						continue;
					}
					// When computeDelta returns the very tag it was given, the original full
					// packet is sent instead of a rebuilt one.
					if (delta == full) {
						krypton$send(player, packet);
						continue;
					}
                    // The delta packet keeps the original position and m_195645_() and carries
                    // only the delta tag.
                    Packet<?> deltaPacket = new ClientboundBlockEntityDataPacket(blockPos, bePacket.m_195645_(), delta);
                    krypton$send(player, deltaPacket);
				} else {
					krypton$send(player, packet);
				}
			}
			ci.cancel();
		}
	}

	@Unique
	private static void krypton$send(ServerPlayer player, Packet<?> packet) {
		// When the collector does not take the packet, it is sent straight through the player's
		// connection.
		if (!BroadcastBundleCollector.collect(player, packet)) {
			player.f_8906_.m_9829_(packet);
		}
	}
}
