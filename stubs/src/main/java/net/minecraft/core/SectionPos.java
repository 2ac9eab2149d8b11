// Stand-in for Minecraft 1.19.2's SectionPos (test host; not the game's code).
package net.minecraft.core;

/** A 16x16x16 section; the packed form keeps one chunk's sections next to each other in sorted order. */
public record SectionPos(int x, int y, int z) {
	public static SectionPos of(double x, double y, double z) {
		return new SectionPos((int) Math.floor(x) >> 4, (int) Math.floor(y) >> 4, (int) Math.floor(z) >> 4);
	}

	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
	}

	public long asLong() {
		return asLong(this.x, this.y, this.z);
	}

	/** x */
	public int m_123170_() {
		return this.x;
	}

	/** z */
	public int m_123222_() {
		return this.z;
	}
}
