// Stand-in for Minecraft 1.19.2's BlockEntityType (test host; not the game's code).
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** A kind of block entity, named on the wire. */
public final class BlockEntityType<T extends BlockEntity> {
	private static final Map<String, BlockEntityType<?>> BY_NAME = new LinkedHashMap<>();
	public static final BlockEntityType<BlockEntity> SIGN = register("minecraft:sign");
	public static final BlockEntityType<BlockEntity> CHEST = register("minecraft:chest");
	private final String name;

	private BlockEntityType(String name) {
		this.name = name;
	}

	private static BlockEntityType<BlockEntity> register(String name) {
		BlockEntityType<BlockEntity> type = new BlockEntityType<>(name);
		BY_NAME.put(name, type);
		return type;
	}

	public static BlockEntityType<?> byName(String name) {
		return BY_NAME.get(name);
	}

	public String getName() {
		return this.name;
	}
}
