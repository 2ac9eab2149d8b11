// Stand-in for Minecraft 1.19.2's CompoundTag (test host; not the game's code).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

/** Named tags; equal when their contents are equal. */
public class CompoundTag implements Tag {
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	/** getAllKeys */
	public Set<String> m_128431_() {
		return this.tags.keySet();
	}

	/** isEmpty */
	public boolean m_128456_() {
		return this.tags.isEmpty();
	}

	/** put */
	public Tag m_128365_(String key, Tag value) {
		return this.tags.put(key, value);
	}

	/** get */
	public Tag m_128423_(String key) {
		return this.tags.get(key);
	}

	/** contains */
	public boolean m_128441_(String key) {
		return this.tags.containsKey(key);
	}

	/** remove */
	public void m_128473_(String key) {
		this.tags.remove(key);
	}

	/** putString */
	public void m_128359_(String key, String value) {
		this.tags.put(key, StringTag.m_129297_(value));
	}

	/** getString */
	public String m_128461_(String key) {
		return this.tags.get(key) instanceof StringTag tag ? tag.value() : "";
	}

	/** putInt */
	public void m_128405_(String key, int value) {
		this.tags.put(key, IntTag.m_128679_(value));
	}

	/** getInt */
	public int m_128451_(String key) {
		// Only an IntTag reads here; the game's getInt also converts any other numeric tag.
		return this.tags.get(key) instanceof IntTag tag ? tag.value() : 0;
	}

	/** putBoolean */
	public void m_128379_(String key, boolean value) {
		this.tags.put(key, ByteTag.m_128266_((byte) (value ? 1 : 0)));
	}

	/** getBoolean */
	public boolean m_128471_(String key) {
		// Only a ByteTag counts here; the game reads any numeric tag as its byte.
		return this.tags.get(key) instanceof ByteTag tag && tag.value() != 0;
	}

	/** getList */
	public ListTag m_128437_(String key, int type) {
		return this.tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type) ? list : new ListTag();
	}

	/** getCompound */
	public CompoundTag m_128469_(String key) {
		return this.tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	@Override
	public byte getId() {
		return 10;
	}

	@Override
	public CompoundTag m_6426_() {
		CompoundTag copy = new CompoundTag();
		this.tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
		return copy;
	}

	@Override
	public void write(FriendlyByteBuf buf) {
		this.tags.forEach((key, value) -> {
			buf.writeByte(value.getId());
			buf.m_130070_(key);
			value.write(buf);
		});
		buf.writeByte(0);
	}

	static CompoundTag readBody(FriendlyByteBuf buf) {
		CompoundTag tag = new CompoundTag();
		for (byte id = buf.readByte(); id != 0; id = buf.readByte()) {
			String key = buf.m_130277_();
			tag.tags.put(key, Tag.read(id, buf));
		}
		return tag;
	}

	/** A whole tag on the wire: its id byte then its body, or a lone 0 for null. */
	public static void write(CompoundTag tag, FriendlyByteBuf buf) {
		if (tag == null) {
			buf.writeByte(0);
		} else {
			// The game writes an empty root name between the id and the body; nothing comes
			// between them here.
			buf.writeByte(10);
			tag.write(buf);
		}
	}

	public static CompoundTag read(FriendlyByteBuf buf) {
		return buf.readByte() == 0 ? null : readBody(buf);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag other && other.tags.equals(this.tags);
	}

	@Override
	public int hashCode() {
		return this.tags.hashCode();
	}

	@Override
	public String toString() {
		return this.tags.toString();
	}
}
