// Stand-in for Minecraft 1.19.2's ByteTag (test host; not the game's code).
package net.minecraft.nbt;

import net.minecraft.network.FriendlyByteBuf;

public record ByteTag(byte value) implements Tag {
	/** valueOf */
	public static ByteTag m_128266_(byte value) {
		return new ByteTag(value);
	}

	@Override
	public byte getId() {
		return 1;
	}

	@Override
	public ByteTag m_6426_() {
		return this;
	}

	@Override
	public void write(FriendlyByteBuf buf) {
		buf.writeByte(this.value);
	}
}
