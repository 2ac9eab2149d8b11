// Stand-in for Minecraft 1.19.2's RenderType (test host; not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/** A vertex format, a primitive mode and a buffer size under a name. */
public final class RenderType {
	/** What the stand-in font writes glyph quads into. */
	public static final RenderType TEXT = new RenderType("text", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256);

	private final String name;
	private final VertexFormat format;
	private final VertexFormat.Mode mode;
	private final int bufferSize;

	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize) {
		this.name = name;
		this.format = format;
		this.mode = mode;
		this.bufferSize = bufferSize;
	}

	public VertexFormat m_110508_() {
		return this.format;
	}

	public VertexFormat.Mode m_173186_() {
		return this.mode;
	}

	public int m_110507_() {
		return this.bufferSize;
	}

	/** Ends the builder and draws what it holds. */
	public void m_110412_(BufferBuilder buffer, int cameraX, int cameraY, int cameraZ) {
		if (buffer.m_85732_()) {
			BufferUploader.m_231202_(buffer.m_231175_());
		}
	}

	@Override
	public String toString() {
		return this.name;
	}
}
