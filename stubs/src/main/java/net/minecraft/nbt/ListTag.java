// Stand-in for Minecraft 1.19.2's ListTag (test host; not the game's code).
package net.minecraft.nbt;

import java.util.ArrayList;

import net.minecraft.network.FriendlyByteBuf;

/** A list of tags of one kind. */
public class ListTag extends ArrayList<Tag> implements Tag {
	@Override
	public byte getId() {
		return 9;
	}

	/** getString */
	public String m_128778_(int index) {
		return index < size() && get(index) instanceof StringTag tag ? tag.value() : "";
	}

	@Override
	public ListTag m_6426_() {
		ListTag copy = new ListTag();
		for (Tag tag : this) {
			copy.add(tag.m_6426_());
		}
		return copy;
	}

	@Override
	public void write(FriendlyByteBuf buf) {
		buf.writeByte(isEmpty() ? 0 : get(0).getId());
		buf.writeInt(size());
		for (Tag tag : this) {
			tag.write(buf);
		}
	}

	static ListTag read(FriendlyByteBuf buf) {
		byte id = buf.readByte();
		ListTag list = new ListTag();
		for (int count = buf.readInt(); count > 0; count--) {
			list.add(Tag.read(id, buf));
		}
		return list;
	}
}
