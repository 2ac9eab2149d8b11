// Stand-in for Minecraft 1.19.2's TransientEntitySectionManager (test host; not the game's code).
package net.minecraft.world.level.entity;

/** The client level's entity manager. */
public class TransientEntitySectionManager<T extends EntityAccess> extends EntitySectionManager<T> {
	private final EntitySectionStorage<T> sectionStorage = new EntitySectionStorage<>();

	@Override
	EntitySectionStorage<T> storage() {
		return this.sectionStorage;
	}
}
