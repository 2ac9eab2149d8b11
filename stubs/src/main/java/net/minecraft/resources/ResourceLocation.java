// Stand-in for Minecraft 1.19.2's ResourceLocation (test host; not the game's code).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
	public ResourceLocation(String id) {
		this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
