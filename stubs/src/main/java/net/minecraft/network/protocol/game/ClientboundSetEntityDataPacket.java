// Stand-in for Minecraft 1.19.2's ClientboundSetEntityDataPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public class ClientboundSetEntityDataPacket implements Packet<ClientPacketListener> {
	private final int id;
	private final List<SynchedEntityData.DataItem<?>> packedItems;

	/**
	 * Takes a ready item list, while the game's packet takes the entity's synched data and a flag
	 * choosing all items or only dirty ones.
	 */
	public ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataItem<?>> packedItems) {
		this.id = id;
		this.packedItems = packedItems;
	}

	public ClientboundSetEntityDataPacket(FriendlyByteBuf buf) {
		this.id = buf.m_130242_();
		this.packedItems = SynchedEntityData.unpack(buf);
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.id);
		SynchedEntityData.m_135358_(this.packedItems, buf);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleSetEntityData(this);
	}

	/** getId */
	public int m_133159_() {
		return this.id;
	}

	/** getUnpackedData */
	public List<SynchedEntityData.DataItem<?>> m_133158_() {
		return this.packedItems;
	}
}
