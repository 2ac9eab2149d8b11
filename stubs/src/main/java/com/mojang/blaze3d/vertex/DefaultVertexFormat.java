// Stand-in for Mojang's DefaultVertexFormat as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
	/** Position and colour. */
	public static final VertexFormat f_85815_ = new VertexFormat("position_color");

	private DefaultVertexFormat() {
	}
}
