// Stand-in for Minecraft 1.19.2's LivingEntity (test host; not the game's code).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
	private final AttributeMap attributes = new AttributeMap();

	protected LivingEntity(Level level) {
		super(level);
	}

	/** getAttributes */
	public AttributeMap m_21204_() {
		return this.attributes;
	}
}
