// Stand-in for Minecraft 1.19.2's ChunkAccess (test host; not the game's code).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class ChunkAccess {
	protected final ChunkPos chunkPos;
	/**
	 * Keeps insertion order, while the game uses a plain HashMap.
	 */
	protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

	protected ChunkAccess(ChunkPos chunkPos) {
		this.chunkPos = chunkPos;
	}

	/** getPos */
	public ChunkPos m_7697_() {
		return this.chunkPos;
	}

	public Map<BlockPos, BlockEntity> getBlockEntities() {
		return this.blockEntities;
	}
}
