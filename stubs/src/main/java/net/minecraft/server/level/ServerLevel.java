// Stand-in for Minecraft 1.19.2's ServerLevel (test host; not the game's code).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final ServerChunkCache chunkSource;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final PersistentEntitySectionManager<Entity> entityManager = new PersistentEntitySectionManager<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension);
		this.server = server;
		this.chunkSource = new ServerChunkCache(this);
	}

	public MinecraftServer getServer() {
		return this.server;
	}

	/** players */
	public List<ServerPlayer> m_6907_() {
		return this.players;
	}

	public ServerChunkCache getChunkSource() {
		return this.chunkSource;
	}

	public ProfilerFiller getProfiler() {
		return ProfilerFiller.INACTIVE;
	}

	@Override
	public LevelChunk getChunk(int x, int z) {
		return this.chunkSource.getChunk(x, z);
	}

	@Override
	public void blockChanged(BlockPos pos) {
		this.chunkSource.blockChanged(pos);
	}

	public void tick(BooleanSupplier hasTimeLeft) {
		// Only ticks the chunk source; entities are not ticked and time and weather do not
		// advance, unlike the game's level tick.
		this.chunkSource.tick(hasTimeLeft, true);
	}

	/**
	 * Adds unconditionally; the game's addFreshEntity returns a boolean and refuses an entity
	 * whose UUID is already present.
	 */
	public void addFreshEntity(Entity entity) {
		entity.setLevel(this);
		this.entityManager.addEntity(entity, entity.sectionKey());
		this.chunkSource.chunkMap.addEntity(entity);
	}

	public void removeEntity(Entity entity) {
		this.entityManager.removeEntity(entity, entity.sectionKey());
		this.chunkSource.chunkMap.removeEntity(entity);
	}

	public void addNewPlayer(ServerPlayer player) {
		this.players.add(player);
		this.entityManager.addEntity(player, player.sectionKey());
		this.chunkSource.chunkMap.addPlayer(player);
		this.chunkSource.chunkMap.addEntity(player);
	}

	public void removePlayer(ServerPlayer player) {
		this.players.remove(player);
		removeEntity(player);
		this.chunkSource.chunkMap.removePlayer(player);
	}

	@Override
	public void entityMoved(Entity entity, long fromSection, long toSection) {
		this.entityManager.moveEntity(entity, fromSection, toSection);
	}

	/** Moves a player, sending the chunks that come into its view. */
	public void movePlayer(ServerPlayer player, double x, double y, double z) {
		ChunkPos from = player.chunkPosition();
		player.setPos(x, y, z);
		this.chunkSource.chunkMap.move(player, from);
	}
}
