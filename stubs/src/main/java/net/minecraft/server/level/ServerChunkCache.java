// Stand-in for Minecraft 1.19.2's ServerChunkCache (test host; not the game's code).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The server level's chunks, every one loaded on first use; each tick broadcasts their changes. */
public class ServerChunkCache {
	private final ServerLevel level;
	public final ChunkMap chunkMap;
	private final Long2ObjectLinkedOpenHashMap<ChunkHolder> holders = new Long2ObjectLinkedOpenHashMap<>();

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
		this.chunkMap = new ChunkMap(level);
	}

	public LevelChunk getChunk(int x, int z) {
		return getHolder(x, z).m_212234_();
	}

	private ChunkHolder getHolder(int x, int z) {
		return this.holders.computeIfAbsent(ChunkPos.m_45589_(x, z),
				key -> new ChunkHolder(new ChunkPos(x, z), this.chunkMap, new LevelChunk(this.level, new ChunkPos(x, z))));
	}

	public void blockChanged(BlockPos pos) {
		// Creates the holder when absent, where the game ignores changes in chunks that have no
		// holder.
		getHolder(pos.x() >> 4, pos.z() >> 4).blockChanged(pos);
	}

	public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
		if (tickChunks) {
			tickChunks();
		}
		this.chunkMap.tick();
	}

	/**
	 * Only broadcasts block changes; the game's chunk tick also runs chunk ticking and mob
	 * spawning.
	 */
	private void tickChunks() {
		ProfilerFiller profiler = this.level.getProfiler();
		profiler.push("broadcast");
		for (ChunkHolder holder : this.holders.values()) {
			LevelChunk chunk = holder.m_212234_();
			if (chunk != null) {
				holder.broadcastChanges(chunk);
			}
		}
		profiler.pop();
	}
}
