// Stand-in for Mojang's VertexConsumer as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

/** Takes vertices one attribute at a time. */
public interface VertexConsumer {
	/** Position, transformed by the matrix. */
	VertexConsumer m_85982_(Matrix4f pose, float x, float y, float z);

	/** Colour, 0 to 255 per channel. */
	VertexConsumer m_6122_(int red, int green, int blue, int alpha);

	/** Ends the vertex. */
	void m_5752_();
}
