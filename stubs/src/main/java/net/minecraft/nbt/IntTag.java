// Stand-in for Minecraft 1.19.2's IntTag (test host; not the game's code).
package net.minecraft.nbt;

import net.minecraft.network.FriendlyByteBuf;

public record IntTag(int value) implements Tag {
	/** valueOf */
	public static IntTag m_128679_(int value) {
		return new IntTag(value);
	}

	@Override
	public byte getId() {
		return 3;
	}

	@Override
	public IntTag m_6426_() {
		return this;
	}

	@Override
	public void write(FriendlyByteBuf buf) {
		buf.writeInt(this.value);
	}
}
