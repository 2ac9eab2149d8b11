// Stand-in for Minecraft 1.19.2's PersistentEntitySectionManager (test host; not the game's code).
package net.minecraft.world.level.entity;

/** The server level's entity manager. */
public class PersistentEntitySectionManager<T extends EntityAccess> extends EntitySectionManager<T> {
	private final EntitySectionStorage<T> sectionStorage = new EntitySectionStorage<>();

	@Override
	EntitySectionStorage<T> storage() {
		return this.sectionStorage;
	}
}
