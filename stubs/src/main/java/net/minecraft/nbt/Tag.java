// Stand-in for Minecraft 1.19.2's Tag (test host; not the game's code).
package net.minecraft.nbt;

import net.minecraft.network.FriendlyByteBuf;

/** A value of a compound tag; each kind writes its payload after its one-byte id. */
public interface Tag {
	byte TAG_STRING = 8;

	byte getId();

	/** copy */
	Tag m_6426_();

	void write(FriendlyByteBuf buf);

	static Tag read(byte id, FriendlyByteBuf buf) {
		return switch (id) {
			case 1 -> ByteTag.m_128266_(buf.readByte());
			case 3 -> IntTag.m_128679_(buf.readInt());
			case TAG_STRING -> StringTag.m_129297_(buf.m_130277_());
			case 9 -> ListTag.read(buf);
			case 10 -> CompoundTag.readBody(buf);
			default -> throw new IllegalArgumentException("Unknown tag type " + id);
		};
	}
}
