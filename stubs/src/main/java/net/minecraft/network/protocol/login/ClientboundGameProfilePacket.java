// Stand-in for Minecraft 1.19.2's ClientboundGameProfilePacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/** Login success: the profile the server accepted. */
public record ClientboundGameProfilePacket(GameProfile gameProfile) implements Packet<ClientHandshakePacketListenerImpl> {
	public ClientboundGameProfilePacket(FriendlyByteBuf buf) {
		this(new GameProfile(buf.m_130259_(), buf.m_130277_()));
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130077_(this.gameProfile.getId());
		buf.m_130070_(this.gameProfile.getName());
	}

	@Override
	public void m_5797_(ClientHandshakePacketListenerImpl listener) {
		listener.handleGameProfile(this);
	}
}
