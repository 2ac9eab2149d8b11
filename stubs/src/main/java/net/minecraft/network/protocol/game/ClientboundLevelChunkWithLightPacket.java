// Stand-in for Minecraft 1.19.2's ClientboundLevelChunkWithLightPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/** A whole chunk; here its block entities, each as a full-state packet. */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientPacketListener> {
	private final int x;
	private final int z;
	private final List<ClientboundBlockEntityDataPacket> blockEntities;

	/**
	 * The game's packet also carries the block sections, heightmaps and light data; this keeps
	 * only the coordinates and the block entities.
	 */
	public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) {
		this.x = chunk.m_7697_().f_45578_;
		this.z = chunk.m_7697_().f_45579_;
		this.blockEntities = new ArrayList<>();
		for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
			this.blockEntities.add(ClientboundBlockEntityDataPacket.m_195640_(blockEntity));
		}
	}

	public ClientboundLevelChunkWithLightPacket(FriendlyByteBuf buf) {
		this.x = buf.readInt();
		this.z = buf.readInt();
		this.blockEntities = new ArrayList<>();
		for (int count = buf.m_130242_(); count > 0; count--) {
			this.blockEntities.add(new ClientboundBlockEntityDataPacket(buf));
		}
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.writeInt(this.x);
		buf.writeInt(this.z);
		buf.m_130130_(this.blockEntities.size());
		for (ClientboundBlockEntityDataPacket blockEntityPacket : this.blockEntities) {
			blockEntityPacket.m_5779_(buf);
		}
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleLevelChunkWithLight(this);
	}

	public int getX() {
		return this.x;
	}

	public int getZ() {
		return this.z;
	}

	public List<ClientboundBlockEntityDataPacket> getBlockEntities() {
		return this.blockEntities;
	}

	/** The tag of each block entity, empty when it had no state. */
	public static CompoundTag tagOf(ClientboundBlockEntityDataPacket packet) {
		return packet.m_131708_() == null ? new CompoundTag() : packet.m_131708_();
	}
}
