// Stand-in for Minecraft 1.19.2's ArmorStand (test host; not the game's code).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** The one plain living entity this host spawns on both sides. */
public class ArmorStand extends LivingEntity {
	public ArmorStand(Level level) {
		super(level);
	}
}
