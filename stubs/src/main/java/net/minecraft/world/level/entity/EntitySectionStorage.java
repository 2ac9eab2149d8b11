// Stand-in for Minecraft 1.19.2's EntitySectionStorage (test host; not the game's code).
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongAVLTreeSet;
import it.unimi.dsi.fastutil.longs.LongSortedSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.SectionPos;

/** Entity sections by packed section position; a chunk's sections sort next to each other. */
public class EntitySectionStorage<T extends EntityAccess> {
	private final Long2ObjectMap<EntitySection<T>> sections = new Long2ObjectOpenHashMap<>();
	private final LongSortedSet sectionIds = new LongAVLTreeSet();

	/** Keys of the sections of one chunk, every height included. */
	private LongSortedSet getChunkSections(int x, int z) {
		long from = SectionPos.asLong(x, 0, z);
		long to = SectionPos.asLong(x, -1, z);
		return this.sectionIds.subSet(from, to + 1L);
	}

	public EntitySection<T> getOrCreateSection(long key) {
		return this.sections.computeIfAbsent(key, k -> {
			this.sectionIds.add(k);
			return new EntitySection<>(Visibility.TRACKED);
		});
	}

	public void remove(long key) {
		this.sections.remove(key);
		this.sectionIds.remove(key);
	}

	/** Every entity of the chunk, read section by section; the game's own, slower lookup. */
	public List<T> getEntities(int x, int z) {
		List<T> entities = new ArrayList<>();
		for (long key : getChunkSections(x, z)) {
			EntitySection<T> section = this.sections.get(key);
			if (section != null) {
				section.getEntities().forEach(entities::add);
			}
		}
		return entities;
	}
}
