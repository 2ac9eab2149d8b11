// Stand-in for Mojang's VertexBuffer as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;

/** A retained batch: keeps the vertex count of the last upload and adds it on every draw. */
public class VertexBuffer implements AutoCloseable {
	private int vertices;
	private boolean closed;

	/** Binds this buffer. */
	public void m_85921_() {
	}

	/** Unbinds any buffer. */
	public static void m_85931_() {
	}

	/** Replaces the contents with an ended batch. */
	public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
		this.vertices = buffer.vertexCount();
	}

	/** Draws the contents with the given model-view and projection. */
	public void m_166867_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
		if (this.closed) {
			throw new IllegalStateException("Drawing a closed vertex buffer");
		}
		BufferUploader.drawn(this.vertices);
	}

	@Override
	public void close() {
		this.closed = true;
	}
}
