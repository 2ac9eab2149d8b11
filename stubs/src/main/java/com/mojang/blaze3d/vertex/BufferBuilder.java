// Stand-in for Mojang's BufferBuilder as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

/** Counts the vertices written between begin and end; stores no vertex data. */
public class BufferBuilder implements VertexConsumer {
	private boolean building;
	private int vertices;

	public BufferBuilder(int capacity) {
	}

	/** Whether a begin has not been ended yet. */
	public boolean m_85732_() {
		return this.building;
	}

	/** Begins a batch of primitives. */
	public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
		if (this.building) {
			throw new IllegalStateException("Already building!");
		}
		this.building = true;
		this.vertices = 0;
	}

	/** Ends the batch. */
	public RenderedBuffer m_231175_() {
		if (!this.building) {
			throw new IllegalStateException("Not building!");
		}
		this.building = false;
		return new RenderedBuffer(this.vertices);
	}

	@Override
	public VertexConsumer m_85982_(Matrix4f pose, float x, float y, float z) {
		return this;
	}

	@Override
	public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
		return this;
	}

	@Override
	public void m_5752_() {
		if (!this.building) {
			throw new IllegalStateException("Not building!");
		}
		this.vertices++;
	}

	/** An ended batch. */
	public static final class RenderedBuffer {
		private final int vertices;

		RenderedBuffer(int vertices) {
			this.vertices = vertices;
		}

		/** Holds no vertices. */
		public boolean m_231199_() {
			return this.vertices == 0;
		}

		/** Releases the batch without drawing it. */
		public void m_231200_() {
		}

		public int vertexCount() {
			return this.vertices;
		}
	}
}
