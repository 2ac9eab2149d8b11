// Stand-in for Minecraft 1.19.2's ClientLevel (test host; not the game's code).
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.TransientEntitySectionManager;

/** The client's copy of the level: the chunks and entities the server sent. */
public class ClientLevel extends Level {
	private final TransientEntitySectionManager<Entity> entityStorage = new TransientEntitySectionManager<>();
	private final Int2ObjectMap<Entity> entitiesById = new Int2ObjectOpenHashMap<>();
	private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();

	public ClientLevel(ResourceKey<Level> dimension) {
		super(dimension);
	}

	@Override
	public LevelChunk getChunk(int x, int z) {
		// A chunk that isn't loaded gives null in this stub, where the game's client level hands
		// back an empty chunk.
		return this.chunks.get(ChunkPos.m_45589_(x, z));
	}

	public LevelChunk loadChunk(int x, int z) {
		LevelChunk chunk = new LevelChunk(this, new ChunkPos(x, z));
		this.chunks.put(ChunkPos.m_45589_(x, z), chunk);
		return chunk;
	}

	public void dropChunk(int x, int z) {
		this.chunks.remove(ChunkPos.m_45589_(x, z));
	}

	public void addEntity(Entity entity) {
		entity.setLevel(this);
		this.entitiesById.put(entity.m_19879_(), entity);
		this.entityStorage.addEntity(entity, entity.sectionKey());
	}

	public void removeEntity(int id) {
		Entity entity = this.entitiesById.remove(id);
		if (entity != null) {
			this.entityStorage.removeEntity(entity, entity.sectionKey());
		}
	}

	public Entity getEntity(int id) {
		return this.entitiesById.get(id);
	}

	@Override
	public void entityMoved(Entity entity, long fromSection, long toSection) {
		if (this.entitiesById.get(entity.m_19879_()) == entity) {
			this.entityStorage.moveEntity(entity, fromSection, toSection);
		}
	}
}
