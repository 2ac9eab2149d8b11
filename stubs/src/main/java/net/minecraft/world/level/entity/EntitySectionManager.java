// Part of the stand-in for Minecraft 1.19.2's entity managers (test host; not the game's code).
package net.minecraft.world.level.entity;

/** Keeps each entity in the section of its position: the part both of the game's entity managers share. */
abstract class EntitySectionManager<T extends EntityAccess> {
	abstract EntitySectionStorage<T> storage();

	public void addEntity(T entity, long sectionKey) {
		storage().getOrCreateSection(sectionKey).add(entity);
	}

	public void removeEntity(T entity, long sectionKey) {
		EntitySection<T> section = storage().getOrCreateSection(sectionKey);
		section.remove(entity);
		if (section.isEmpty()) {
			storage().remove(sectionKey);
		}
	}

	public void moveEntity(T entity, long from, long to) {
		removeEntity(entity, from);
		addEntity(entity, to);
	}
}
