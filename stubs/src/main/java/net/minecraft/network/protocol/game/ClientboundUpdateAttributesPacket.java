// Stand-in for Minecraft 1.19.2's ClientboundUpdateAttributesPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class ClientboundUpdateAttributesPacket implements Packet<ClientPacketListener> {
	private final int entityId;
	private final Map<String, Double> values = new LinkedHashMap<>();

	/**
	 * The game also sends each attribute's modifiers; here only the name and base value are kept.
	 */
	public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) {
		this.entityId = entityId;
		for (AttributeInstance attribute : attributes) {
			this.values.put(attribute.getName(), attribute.getBaseValue());
		}
	}

	public ClientboundUpdateAttributesPacket(FriendlyByteBuf buf) {
		this.entityId = buf.m_130242_();
		for (int count = buf.m_130242_(); count > 0; count--) {
			this.values.put(buf.m_130277_(), buf.readDouble());
		}
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130130_(this.entityId);
		buf.m_130130_(this.values.size());
		this.values.forEach((name, value) -> {
			buf.m_130070_(name);
			buf.writeDouble(value);
		});
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handleUpdateAttributes(this);
	}

	public int getEntityId() {
		return this.entityId;
	}

	public Map<String, Double> getValues() {
		return this.values;
	}
}
