// Stand-in for Minecraft 1.19.2's ChunkPos (test host; not the game's code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
	public final int f_45578_;
	public final int f_45579_;

	public ChunkPos(int x, int z) {
		this.f_45578_ = x;
		this.f_45579_ = z;
	}

	public ChunkPos(long packed) {
		this(m_45592_(packed), m_45602_(packed));
	}

	public ChunkPos(BlockPos pos) {
		this(pos.x() >> 4, pos.z() >> 4);
	}

	/** toLong */
	public long m_45588_() {
		return m_45589_(this.f_45578_, this.f_45579_);
	}

	/** asLong */
	public static long m_45589_(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}

	/** getX */
	public static int m_45592_(long packed) {
		return (int) (packed & 0xFFFFFFFFL);
	}

	/** getZ */
	public static int m_45602_(long packed) {
		return (int) (packed >>> 32 & 0xFFFFFFFFL);
	}

	/** The distance in chunks, the larger of the two axes. */
	public int getChessboardDistance(ChunkPos other) {
		return Math.max(Math.abs(this.f_45578_ - other.f_45578_), Math.abs(this.f_45579_ - other.f_45579_));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChunkPos other && other.f_45578_ == this.f_45578_ && other.f_45579_ == this.f_45579_;
	}

	@Override
	public int hashCode() {
		// The game hashes x and z with its own formula, not through the packed long.
		return Long.hashCode(m_45588_());
	}

	@Override
	public String toString() {
		return "[" + this.f_45578_ + ", " + this.f_45579_ + "]";
	}
}
