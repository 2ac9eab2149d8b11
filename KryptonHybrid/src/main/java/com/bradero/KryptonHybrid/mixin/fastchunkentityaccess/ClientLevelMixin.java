/*
 * Adds the by-chunk entity lookup to the client world. The accessor exposes the level's transient
 * entity manager, and the query is passed on to that manager's section storage, which answers it
 * through its own implementation of the same interface.
 */
package com.bradero.KryptonHybrid.mixin.fastchunkentityaccess;

import com.bradero.KryptonHybrid.shared.WorldEntityByChunkAccess;

import java.util.Collection;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntitySectionStorage;
import net.minecraft.world.level.entity.TransientEntitySectionManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Implements {@link WorldEntityByChunkAccess} on the client by delegating to the section storage of the
 * client entity manager.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(ClientLevel.class)
@Implements(@Interface(iface = WorldEntityByChunkAccess.class, prefix = "krypton$"))
public abstract class ClientLevelMixin {
	@Accessor("entityStorage")
	abstract TransientEntitySectionManager<Entity> kh$entityStorage();

	public Collection<Entity> krypton$getEntitiesInChunk(int chunkX, int chunkZ) {
		EntitySectionStorage<Entity> storage = ((TransientEntitySectionManagerAccessor) this.kh$entityStorage())
				.getSectionStorage();
		// The cast goes through Object because EntitySectionStorage gains the interface only
		// through its mixin, so the compiler sees no relation between the two types.
		return ((WorldEntityByChunkAccess) (Object) storage).getEntitiesInChunk(chunkX, chunkZ);
	}
}
