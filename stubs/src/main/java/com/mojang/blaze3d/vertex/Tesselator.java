// Stand-in for Mojang's Tesselator as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

/** One shared builder for immediate drawing. */
public final class Tesselator {
	private static final Tesselator INSTANCE = new Tesselator();

	private final BufferBuilder builder = new BufferBuilder(2097152);

	public static Tesselator m_85913_() {
		return INSTANCE;
	}

	public BufferBuilder m_85915_() {
		return this.builder;
	}
}
