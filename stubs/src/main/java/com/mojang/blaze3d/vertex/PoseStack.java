// Stand-in for Mojang's PoseStack as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

import java.util.ArrayDeque;

/** A stack of transforms; a new stack holds the identity. */
public class PoseStack {
	private final ArrayDeque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		this.poses.addLast(new Pose(new Matrix4f()));
	}

	/** The top of the stack. */
	public Pose m_85850_() {
		return this.poses.getLast();
	}

	/** Pushes a copy of the top. */
	public void m_85836_() {
		this.poses.addLast(new Pose(m_85850_().pose.m_27658_()));
	}

	/** Pops the top. */
	public void m_85849_() {
		if (this.poses.size() == 1) {
			throw new IllegalStateException("Pose stack underflow");
		}
		this.poses.removeLast();
	}

	/** Translates the top. */
	public void m_85837_(double x, double y, double z) {
		m_85850_().pose.translate((float) x, (float) y, (float) z);
	}

	public static final class Pose {
		private final Matrix4f pose;

		Pose(Matrix4f pose) {
			this.pose = pose;
		}

		/** The position transform. */
		public Matrix4f m_85861_() {
			return this.pose;
		}
	}
}
