// Stand-in for Mojang's BufferUploader as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.vertex;

/** "Draws" by counting the vertices it is handed. */
public final class BufferUploader {
	private static long drawnVertices;

	private BufferUploader() {
	}

	/** Draws an ended batch with the current shader. */
	public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
		drawnVertices += buffer.vertexCount();
	}

	static void drawn(int vertices) {
		drawnVertices += vertices;
	}

	/** Vertices drawn so far, immediate and from vertex buffers. */
	public static long drawnVertices() {
		return drawnVertices;
	}
}
