/*
 * Mixin accessor that exposes the private sectionStorage of PersistentEntitySectionManager.
 * ServerLevelMixin casts the level's entity manager to it to reach the entities of a chunk.
 */
package com.bradero.KryptonHybrid.mixin.fastchunkentityaccess;

import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntitySectionStorage;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PersistentEntitySectionManager.class)
public interface PersistentEntitySectionManagerAccessor<T extends EntityAccess> {
	@Accessor("sectionStorage")
	EntitySectionStorage<T> getSectionStorage();
}
