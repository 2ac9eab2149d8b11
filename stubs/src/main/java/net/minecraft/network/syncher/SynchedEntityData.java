// Stand-in for Minecraft 1.19.2's SynchedEntityData (test host; not the game's code).
package net.minecraft.network.syncher;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

/** An entity's synched values; a changed value is dirty until it is packed for sending. */
public class SynchedEntityData {
	private static final int EOF_MARKER = 255;
	/**
	 * No lock guards this map, unlike the game's read-write lock.
	 */
	private final Int2ObjectLinkedOpenHashMap<DataItem<?>> itemsById = new Int2ObjectLinkedOpenHashMap<>();
	private boolean isDirty;

	public <T> void define(EntityDataAccessor<T> accessor, T value) {
		// A repeated id overwrites the old item here, and ids above 254 are accepted; the game's
		// define throws on both.
		this.itemsById.put(accessor.id(), new DataItem<>(accessor, value));
	}

	@SuppressWarnings("unchecked")
	public <T> T get(EntityDataAccessor<T> accessor) {
		return (T) this.itemsById.get(accessor.id()).value;
	}

	@SuppressWarnings("unchecked")
	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		DataItem<T> item = (DataItem<T>) this.itemsById.get(accessor.id());
		if (!Objects.equals(item.value, value)) {
			// The entity is not notified of the change, unlike the game, which calls its
			// onSyncedDataUpdated.
			item.value = value;
			item.dirty = true;
			this.isDirty = true;
		}
	}

	/** isDirty */
	public boolean m_135352_() {
		return this.isDirty;
	}

	/** packDirty: copies of the dirty items, which are then clean; null when none. */
	public List<DataItem<?>> m_135378_() {
		List<DataItem<?>> dirty = null;
		if (this.isDirty) {
			for (DataItem<?> item : this.itemsById.values()) {
				if (item.dirty) {
					item.dirty = false;
					if (dirty == null) {
						dirty = new ArrayList<>();
					}
					dirty.add(item.copy());
				}
			}
		}
		this.isDirty = false;
		return dirty;
	}

	public List<DataItem<?>> getAll() {
		List<DataItem<?>> all = new ArrayList<>();
		for (DataItem<?> item : this.itemsById.values()) {
			all.add(item.copy());
		}
		// Gives an empty list when nothing is defined, where the game's getAll gives null.
		return all;
	}

	/** pack: each item as id, serializer id and value, then an end marker; null writes only the marker. */
	public static void m_135358_(List<DataItem<?>> items, FriendlyByteBuf buf) {
		if (items != null) {
			for (DataItem<?> item : items) {
				item.write(buf);
			}
		}
		buf.writeByte(EOF_MARKER);
	}

	public static List<DataItem<?>> unpack(FriendlyByteBuf buf) {
		List<DataItem<?>> items = null;
		int id;
		while ((id = buf.readUnsignedByte()) != EOF_MARKER) {
			if (items == null) {
				items = new ArrayList<>();
			}
			EntityDataSerializer<?> serializer = EntityDataSerializer.ALL.get(buf.m_130242_());
			items.add(read(id, serializer, buf));
		}
		return items;
	}

	private static <T> DataItem<T> read(int id, EntityDataSerializer<T> serializer, FriendlyByteBuf buf) {
		return new DataItem<>(new EntityDataAccessor<>(id, serializer), serializer.reader().apply(buf));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void assignValues(List<DataItem<?>> items) {
		for (DataItem<?> incoming : items) {
			DataItem item = this.itemsById.get(incoming.accessor.id());
			if (item != null) {
				// Copied with no serializer-match check and no entity notification; the game
				// throws on a mismatch and notifies the entity.
				item.value = incoming.value;
			}
		}
	}

	public static class DataItem<T> {
		final EntityDataAccessor<T> accessor;
		T value;
		boolean dirty;

		public DataItem(EntityDataAccessor<T> accessor, T value) {
			this.accessor = accessor;
			this.value = value;
		}

		/** getAccessor */
		public EntityDataAccessor<T> m_135396_() {
			return this.accessor;
		}

		public T getValue() {
			return this.value;
		}

		public DataItem<T> copy() {
			return new DataItem<>(this.accessor, this.value);
		}

		void write(FriendlyByteBuf buf) {
			buf.writeByte(this.accessor.id());
			buf.m_130130_(EntityDataSerializer.ALL.indexOf(this.accessor.serializer()));
			this.accessor.serializer().writer().accept(buf, this.value);
		}
	}
}
