// Stand-in for Minecraft 1.19.2's Level (test host; not the game's code).
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation("overworld"));
	private final ResourceKey<Level> dimension;

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	/** dimension */
	public ResourceKey<Level> m_46472_() {
		return this.dimension;
	}

	/** The chunk, or null when it is not loaded on this side. */
	public abstract LevelChunk getChunk(int x, int z);

	/** getBlockEntity */
	public BlockEntity m_7702_(BlockPos pos) {
		LevelChunk chunk = getChunk(pos.x() >> 4, pos.z() >> 4);
		return chunk == null ? null : chunk.getBlockEntity(pos);
	}

	/** getBlockEntity of a type */
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> Optional<T> m_141902_(BlockPos pos, BlockEntityType<T> type) {
		BlockEntity blockEntity = m_7702_(pos);
		return blockEntity != null && blockEntity.getType() == type ? Optional.of((T) blockEntity) : Optional.empty();
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		LevelChunk chunk = getChunk(pos.x() >> 4, pos.z() >> 4);
		if (chunk != null) {
			chunk.setBlockEntity(blockEntity);
			blockChanged(pos);
		}
	}

	/** A block's state changed; the server sends it on the next broadcast. */
	public void blockChanged(BlockPos pos) {
	}

	/** An entity moved from one section to another. */
	public abstract void entityMoved(Entity entity, long fromSection, long toSection);
}
