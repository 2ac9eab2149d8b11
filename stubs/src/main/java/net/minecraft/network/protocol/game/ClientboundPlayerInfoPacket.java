// Stand-in for Minecraft 1.19.2's ClientboundPlayerInfoPacket (test host; not the game's code).
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The game's packet holds an action and a list of entries; this one holds a single player.
 */
public record ClientboundPlayerInfoPacket(UUID id, String name, int latency) implements Packet<ClientPacketListener> {
	public ClientboundPlayerInfoPacket(GameProfile profile, int latency) {
		this(profile.getId(), profile.getName(), latency);
	}

	public ClientboundPlayerInfoPacket(FriendlyByteBuf buf) {
		this(buf.m_130259_(), buf.m_130277_(), buf.m_130242_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130077_(this.id);
		buf.m_130070_(this.name);
		buf.m_130130_(this.latency);
	}

	@Override
	public void m_5797_(ClientPacketListener listener) {
		listener.handlePlayerInfo(this);
	}
}
