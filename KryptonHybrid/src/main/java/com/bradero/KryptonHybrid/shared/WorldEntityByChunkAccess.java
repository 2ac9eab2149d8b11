package com.bradero.KryptonHybrid.shared;

import java.util.Collection;

import net.minecraft.world.entity.Entity;

/**
 * Finds the entities of one chunk without walking every entity of the level. Levels and their
 * entity section storage implement it through mixins.
 */
public interface WorldEntityByChunkAccess {
	/**
	 * The result may be immutable, so callers must not modify it.
	 */
	Collection<Entity> getEntitiesInChunk(int chunkX, int chunkZ);
}
