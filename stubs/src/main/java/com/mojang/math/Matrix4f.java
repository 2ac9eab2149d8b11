// Stand-in for Mojang's Matrix4f as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.math;

/** A 4x4 float matrix, row-major; a new one is the identity. */
public final class Matrix4f {
	private final float[] m = new float[16];

	public Matrix4f() {
		this.m[0] = this.m[5] = this.m[10] = this.m[15] = 1.0F;
	}

	/** A copy. */
	public Matrix4f m_27658_() {
		Matrix4f copy = new Matrix4f();
		System.arraycopy(this.m, 0, copy.m, 0, 16);
		return copy;
	}

	/** This = this × other. */
	public void m_27644_(Matrix4f other) {
		float[] out = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0.0F;
				for (int k = 0; k < 4; k++) {
					sum += this.m[row * 4 + k] * other.m[k * 4 + col];
				}
				out[row * 4 + col] = sum;
			}
		}
		System.arraycopy(out, 0, this.m, 0, 16);
	}

	/** This = this × translation(x, y, z). */
	public void translate(float x, float y, float z) {
		for (int row = 0; row < 4; row++) {
			this.m[row * 4 + 3] += this.m[row * 4] * x + this.m[row * 4 + 1] * y + this.m[row * 4 + 2] * z;
		}
	}
}
