// Stand-in for Minecraft 1.19.2's ResourceKey (test host; not the game's code).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registryName, ResourceLocation location) {
	public static <T> ResourceKey<T> create(ResourceLocation registryName, ResourceLocation location) {
		return new ResourceKey<>(registryName, location);
	}
}
