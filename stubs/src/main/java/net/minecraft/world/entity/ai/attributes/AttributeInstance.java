// Stand-in for Minecraft 1.19.2's AttributeInstance (test host; not the game's code).
package net.minecraft.world.entity.ai.attributes;

import java.util.function.Consumer;

/** One named attribute of a living entity; changing its base value marks it dirty. */
public class AttributeInstance {
	private final String name;
	private final Consumer<AttributeInstance> onDirty;
	private double baseValue;

	public AttributeInstance(String name, double baseValue, Consumer<AttributeInstance> onDirty) {
		this.name = name;
		this.baseValue = baseValue;
		this.onDirty = onDirty;
	}

	public String getName() {
		return this.name;
	}

	public double getBaseValue() {
		return this.baseValue;
	}

	public void setBaseValue(double baseValue) {
		if (baseValue != this.baseValue) {
			this.baseValue = baseValue;
			this.onDirty.accept(this);
		}
	}
}
