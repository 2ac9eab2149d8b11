/*
 * Answers a by-chunk entity query from the section storage. getChunkSections supplies the section
 * keys for the chunk, and each key is looked up in the sections map. Entities from the usable
 * sections are gathered into a new list in key order. A chunk with no sections returns an
 * immutable empty list, so callers must not modify the result.
 */
package com.bradero.KryptonHybrid.mixin.fastchunkentityaccess;

import com.bradero.KryptonHybrid.shared.WorldEntityByChunkAccess;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongBidirectionalIterator;
import it.unimi.dsi.fastutil.longs.LongSortedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.util.ClassInstanceMultiMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntitySection;
import net.minecraft.world.level.entity.EntitySectionStorage;

import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Implements {@link WorldEntityByChunkAccess} on {@code EntitySectionStorage}.
 *
 * <p>The sections of a chunk come from {@code getChunkSections}; only sections whose status is accessible
 * are read, and every entity stored in them is collected.
 */
@Mixin(EntitySectionStorage.class)
@Implements(@Interface(iface = WorldEntityByChunkAccess.class, prefix = "krypton$"))
public abstract class EntitySectionStorageMixin<T extends EntityAccess> {
	@Accessor("sections")
	abstract Long2ObjectMap<EntitySection<T>> kh$sections();

	@Invoker("getChunkSections")
	abstract LongSortedSet kh$getChunkSections(int chunkX, int chunkZ);

	public Collection<Entity> krypton$getEntitiesInChunk(int chunkX, int chunkZ) {
		LongSortedSet sectionKeys = this.kh$getChunkSections(chunkX, chunkZ);
		// With no section keys, the shared List.of() is returned, which skips the map access and
		// the list allocation.
		if (sectionKeys.isEmpty()) {
			return List.of();
		}
		Long2ObjectMap<EntitySection<T>> sections = this.kh$sections();
		List<Entity> entities = new ArrayList<>();
		for (LongBidirectionalIterator iterator = sectionKeys.iterator(); iterator.hasNext(); ) {
			long key = iterator.nextLong();
			EntitySection<T> section = sections.get(key);
			// Keys with no entry in the map are skipped, as are sections whose m_156848_() value
			// fails m_157694_().
			if (section == null || !section.m_156848_().m_157694_()) {
				continue;
			}
			ClassInstanceMultiMap<T> storage = ((EntitySectionAccessor) section).getStorage();
			// Entities are appended in the order each section's multimap iterates them, and
			// nothing is deduplicated across sections.
			for (T entity : storage) {
				entities.add((Entity) entity);
			}
		}
		return entities;
	}
}
