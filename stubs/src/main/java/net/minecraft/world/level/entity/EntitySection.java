// Stand-in for Minecraft 1.19.2's EntitySection (test host; not the game's code).
package net.minecraft.world.level.entity;

import net.minecraft.util.ClassInstanceMultiMap;

public class EntitySection<T extends EntityAccess> {
	private final ClassInstanceMultiMap<T> storage = new ClassInstanceMultiMap<>();
	private Visibility chunkStatus;

	public EntitySection(Visibility chunkStatus) {
		this.chunkStatus = chunkStatus;
	}

	public void add(T entity) {
		this.storage.add(entity);
	}

	public boolean remove(T entity) {
		return this.storage.remove(entity);
	}

	/**
	 * The live storage as an Iterable; the game returns a Stream instead.
	 */
	public Iterable<T> getEntities() {
		return this.storage;
	}

	public boolean isEmpty() {
		return this.storage.isEmpty();
	}

	/** getStatus */
	public Visibility m_156848_() {
		return this.chunkStatus;
	}

	public void updateChunkStatus(Visibility status) {
		this.chunkStatus = status;
	}
}
