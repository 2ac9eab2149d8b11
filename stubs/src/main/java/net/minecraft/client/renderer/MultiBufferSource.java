// Stand-in for Minecraft 1.19.2's MultiBufferSource (test host; not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out one vertex sink per render type. */
public interface MultiBufferSource {
	VertexConsumer m_6299_(RenderType type);
}
