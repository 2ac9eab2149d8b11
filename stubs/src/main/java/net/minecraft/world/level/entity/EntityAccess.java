// Stand-in for Minecraft 1.19.2's EntityAccess (test host; not the game's code).
package net.minecraft.world.level.entity;

/** What the entity section storage knows of an entity. */
public interface EntityAccess {
	/** getId */
	int m_19879_();
}
