package com.bradero.KryptonHybrid.mixin.fastchunkentityaccess;

import com.bradero.KryptonHybrid.shared.WorldEntityByChunkAccess;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntitySectionStorage;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Implements {@link WorldEntityByChunkAccess} on the server by delegating to the section storage of the
 * level's entity manager, as ClientLevelMixin does on the client.
 */
@Mixin(ServerLevel.class)
@Implements(@Interface(iface = WorldEntityByChunkAccess.class, prefix = "krypton$"))
public abstract class ServerLevelMixin {
	/**
	 * The kh$ prefix keeps this accessor out of the krypton$ interface mapping.
	 */
	@Accessor("entityManager")
	abstract PersistentEntitySectionManager<Entity> kh$entityManager();

	/**
	 * The cast works only if EntitySectionStorageMixin is applied to the section storage.
	 */
	public Collection<Entity> krypton$getEntitiesInChunk(int chunkX, int chunkZ) {
		EntitySectionStorage<Entity> storage = ((PersistentEntitySectionManagerAccessor) this.kh$entityManager())
				.getSectionStorage();
		return ((WorldEntityByChunkAccess) (Object) storage).getEntitiesInChunk(chunkX, chunkZ);
	}
}
