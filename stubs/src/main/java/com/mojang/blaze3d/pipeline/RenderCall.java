// Stand-in for Mojang's RenderCall as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.pipeline;

/** Work queued for the render thread. */
@FunctionalInterface
public interface RenderCall {
	void execute();
}
