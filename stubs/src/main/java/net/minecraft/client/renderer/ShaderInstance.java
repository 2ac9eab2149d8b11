// Stand-in for Minecraft 1.19.2's ShaderInstance (test host; not the game's code).
package net.minecraft.client.renderer;

/** A shader program; the stand-in renderer compiles and runs nothing. */
public final class ShaderInstance {
}
