// Stand-in for Minecraft 1.19.2's EntityDataSerializer (test host; not the game's code).
package net.minecraft.network.syncher;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/** How one kind of synched value is written; its id is its place in {@link #ALL}. */
public record EntityDataSerializer<T>(BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader) {
	public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
	public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
	public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>(FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130277_);
	public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
	static final List<EntityDataSerializer<?>> ALL = List.of(INT, FLOAT, STRING, BOOLEAN);
}
