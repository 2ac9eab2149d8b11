// Stand-in for Minecraft 1.19.2's BlockPos (test host; not the game's code).
package net.minecraft.core;

/** A block position, packed into a long as the game packs it (x and z 26 bits, y 12 bits). */
public record BlockPos(int x, int y, int z) {
	/** getX */
	public int m_123341_() {
		return this.x;
	}

	/** getZ */
	public int m_123343_() {
		return this.z;
	}

	/** asLong */
	public long m_121878_() {
		return ((long) this.x & 0x3FFFFFFL) << 38 | ((long) this.z & 0x3FFFFFFL) << 12 | ((long) this.y & 0xFFFL);
	}

	/** of */
	public static BlockPos m_122022_(long packed) {
		return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
	}
}
