// Stand-in for Mojang's VertexFormat as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

/** A vertex layout, known by name only. */
public final class VertexFormat {
	/** How vertices group into primitives. */
	public enum Mode {
		TRIANGLES, QUADS
	}

	private final String name;

	public VertexFormat(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
