// Stand-in for Minecraft 1.19.2's AttributeMap (test host; not the game's code).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AttributeMap {
	private final Map<String, AttributeInstance> attributes = new LinkedHashMap<>();
	private final Set<AttributeInstance> dirtyAttributes = new HashSet<>();

	public AttributeInstance getInstance(String name) {
		return this.attributes.computeIfAbsent(name, n -> new AttributeInstance(n, 0.0, this.dirtyAttributes::add));
	}

	/** getDirtyAttributes: the live set, which the caller clears once sent. */
	public Set<AttributeInstance> m_22145_() {
		return this.dirtyAttributes;
	}
}
