// Stand-in for Minecraft 1.19.2's BlockEntity (test host; not the game's code).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;

/** A block entity whose whole state is one tag, synched to clients through its update packet. */
public class BlockEntity {
	private final BlockEntityType<?> type;
	private final BlockPos worldPosition;
	protected Level level;
	private CompoundTag data = new CompoundTag();

	public BlockEntity(BlockEntityType<?> type, BlockPos pos) {
		this.type = type;
		this.worldPosition = pos;
	}

	public BlockEntityType<?> getType() {
		return this.type;
	}

	public BlockPos getBlockPos() {
		return this.worldPosition;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	/** The live state; call {@link #setChanged()} after changing it. */
	public CompoundTag data() {
		return this.data;
	}

	public void load(CompoundTag tag) {
		this.data = tag.m_6426_();
	}

	/** saveWithoutMetadata */
	public CompoundTag m_187482_() {
		return this.data.m_6426_();
	}

	/** getUpdatePacket */
	public Packet<?> m_58483_() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	/** Marks the block for the next broadcast to the players that see its chunk. */
	public void setChanged() {
		if (this.level != null) {
			this.level.blockChanged(this.worldPosition);
		}
	}
}
