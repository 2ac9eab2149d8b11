// Stand-in for Minecraft 1.19.2's ServerboundHelloPacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

public record ServerboundHelloPacket(String name) implements Packet<ServerLoginPacketListenerImpl> {
	public ServerboundHelloPacket(FriendlyByteBuf buf) {
		// Reads only the name, without the game's 16-character cap; the game's packet also reads
		// an optional profile key and id.
		this(buf.m_130277_());
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130070_(this.name);
	}

	@Override
	public void m_5797_(ServerLoginPacketListenerImpl listener) {
		listener.handleHello(this);
	}
}
