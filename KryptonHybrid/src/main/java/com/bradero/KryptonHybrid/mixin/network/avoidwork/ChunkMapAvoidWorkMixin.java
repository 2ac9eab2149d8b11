/*
 * Narrows the tracker loop that runs when a chunk is loaded for a player. The values() call on the
 * tracker map inside playerLoadedChunk is redirected, so the caller iterates only the trackers of
 * entities that the level reports in that chunk. The level obtained through the ChunkMap accessor
 * is cast to the by-chunk interface, so it must implement that interface.
 */
package com.bradero.KryptonHybrid.mixin.network.avoidwork;

import com.bradero.KryptonHybrid.mixin.network.flushconsolidation.ChunkMapLevelAccessor;
import com.bradero.KryptonHybrid.shared.WorldEntityByChunkAccess;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectCollection;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.Collection;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

import org.apache.commons.lang3.mutable.MutableObject;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * In {@code playerLoadedChunk}, replaces the iteration over all entity trackers with only the trackers
 * of entities inside the loaded chunk, found through {@link WorldEntityByChunkAccess}.
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapAvoidWorkMixin {
	/**
	 * The parameters after entityMap are the arguments of playerLoadedChunk, captured by the
	 * redirect; only levelChunk is used, for its position.
	 */
	@Redirect(method = "playerLoadedChunk", at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/ints/Int2ObjectMap;values()Lit/unimi/dsi/fastutil/objects/ObjectCollection;", remap = false))
	private ObjectCollection<?> krypton$trackersInChunk(Int2ObjectMap<?> entityMap,
														ServerPlayer player,
														MutableObject<ClientboundLevelChunkWithLightPacket> packet,
														LevelChunk levelChunk) {
		ChunkPos chunkPos = levelChunk.m_7697_();

		Level level = ((ChunkMapLevelAccessor) this).krypton$getLevel();
		Collection<Entity> entitiesInChunk = ((WorldEntityByChunkAccess) level).getEntitiesInChunk(chunkPos.f_45578_, chunkPos.f_45579_);
		if (entitiesInChunk.isEmpty()) {
			// With no entities in the chunk, the caller's loop runs zero times over a shared empty
			// list, and nothing is allocated.
			return ObjectLists.emptyList();
		}

		ObjectArrayList<Object> trackers = new ObjectArrayList<>(entitiesInChunk.size());
		for (Entity entity : entitiesInChunk) {
            // Trackers are keyed by m_19879_(), and an entity with no entry is skipped, so the
            // result can hold fewer trackers than there are entities.
            Object tracker = entityMap.get(entity.m_19879_());
            if (tracker != null) {
                trackers.add(tracker);
            }
        }
		return trackers;
	}
}
