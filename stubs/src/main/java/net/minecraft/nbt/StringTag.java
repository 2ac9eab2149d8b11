// Stand-in for Minecraft 1.19.2's StringTag (test host; not the game's code).
package net.minecraft.nbt;

import net.minecraft.network.FriendlyByteBuf;

public record StringTag(String value) implements Tag {
	/** valueOf */
	public static StringTag m_129297_(String value) {
		return new StringTag(value);
	}

	/** getAsString */
	public String m_7916_() {
		return this.value;
	}

	@Override
	public byte getId() {
		return TAG_STRING;
	}

	@Override
	public StringTag m_6426_() {
		return this;
	}

	@Override
	public void write(FriendlyByteBuf buf) {
		buf.m_130070_(this.value);
	}
}
