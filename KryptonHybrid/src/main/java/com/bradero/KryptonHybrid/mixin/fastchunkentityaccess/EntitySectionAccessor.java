/*
 * Mixin accessor that exposes an EntitySection's private storage field, the section's
 * class-indexed multimap of entities, through getStorage.
 */
package com.bradero.KryptonHybrid.mixin.fastchunkentityaccess;

import net.minecraft.util.ClassInstanceMultiMap;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntitySection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntitySection.class)
public interface EntitySectionAccessor<T extends EntityAccess> {
	@Accessor("storage")
	ClassInstanceMultiMap<T> getStorage();
}
