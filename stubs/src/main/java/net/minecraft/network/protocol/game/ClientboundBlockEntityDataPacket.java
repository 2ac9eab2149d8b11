// Stand-in for Minecraft 1.19.2's ClientboundBlockEntityDataPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<ClientPacketListener> {
	private final BlockPos pos;
	private final BlockEntityType<?> type;
	private final CompoundTag tag;

	public ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
		this.pos = pos;
		this.type = type;
		this.tag = tag.m_128456_() ? null : tag;
	}

	public ClientboundBlockEntityDataPacket(FriendlyByteBuf buf) {
		this.pos = buf.m_130135_();
		// The game writes and reads the type as a numeric registry id; here it goes over the wire
		// as its name string.
		this.type = BlockEntityType.byName(buf.m_130277_());
		this.tag = buf.m_130260_();
	}

	/** create: the block entity's whole state */
	public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
		// The game's create builds the tag from the block entity's getUpdateTag; here it comes
		// from m_187482_ instead.
		return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(), blockEntity.m_187482_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130064_(this.pos);
		buf.m_130070_(this.type.getName());
		buf.m_130079_(this.tag);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleBlockEntityData(this);
	}

	/** getPos */
	public BlockPos m_131704_() {
		return this.pos;
	}

	/** getType */
	public BlockEntityType<?> m_195645_() {
		return this.type;
	}

	/** getTag */
	public CompoundTag m_131708_() {
		return this.tag;
	}
}
