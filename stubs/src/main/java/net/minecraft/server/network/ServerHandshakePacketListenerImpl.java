// Stand-in for Minecraft 1.19.2's ServerHandshakePacketListenerImpl (test host; not the game's code).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.handshake.ClientIntentionPacket;
import net.minecraft.server.MinecraftServer;

public class ServerHandshakePacketListenerImpl implements PacketListener {
	private final MinecraftServer server;
	private final Connection connection;

	public ServerHandshakePacketListenerImpl(MinecraftServer server, Connection connection) {
		this.server = server;
		this.connection = connection;
	}

	public void handleIntention(ClientIntentionPacket packet) {
		// Ignores the packet and always enters login, while the game also handles status requests
		// and version checks.
		this.connection.setProtocol(ConnectionProtocol.LOGIN);
		this.connection.setListener(new ServerLoginPacketListenerImpl(this.server, this.connection));
	}

	@Override
	public void onDisconnect(Component reason) {
	}

	@Override
	public Connection m_6198_() {
		return this.connection;
	}
}
