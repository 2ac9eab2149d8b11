// Stand-in for Minecraft 1.19.2's ServerGamePacketListenerImpl (test host; not the game's code).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundKeepAlivePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A player's connection in play; keep-alives measure its latency. */
public class ServerGamePacketListenerImpl implements ServerPlayerConnection, PacketListener {
	private static final Logger LOGGER = LoggerFactory.getLogger("ServerGame");
	private static final int KEEP_ALIVE_TICKS = 20;
	private final MinecraftServer server;
	public final Connection f_9742_;
	public ServerPlayer f_9743_;
	private long keepAliveTime;
	private boolean keepAlivePending;
	private int tickCount;
	public int latency;

	public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
		this.server = server;
		this.f_9742_ = connection;
		this.f_9743_ = player;
		player.f_8906_ = this;
		connection.setListener(this);
	}

	public void tick() {
		// Sends a keep-alive every 20 ticks and never times a client out; the game waits 15
		// seconds between keep-alives and disconnects when a reply is overdue.
		if (++this.tickCount % KEEP_ALIVE_TICKS == 0 && !this.keepAlivePending) {
			this.keepAlivePending = true;
			this.keepAliveTime = System.nanoTime();
			m_9829_(new ClientboundKeepAlivePacket(this.keepAliveTime));
		}
	}

	public void handleKeepAlive(ServerboundKeepAlivePacket packet) {
		PacketUtils.m_131363_(packet, this, this.server);
		// A reply with a wrong id is ignored here, while the game disconnects such a player.
		if (this.keepAlivePending && packet.id() == this.keepAliveTime) {
			int elapsed = (int) ((System.nanoTime() - this.keepAliveTime) / 1_000_000L);
			this.latency = (this.latency * 3 + elapsed) / 4;
			this.keepAlivePending = false;
		}
	}

	public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
		PacketUtils.m_131363_(packet, this, this.server);
		net.minecraftforge.network.NetworkRegistry.dispatch(packet.identifier(), packet.data(), this.f_9742_, this.f_9743_);
	}

	@Override
	public ServerPlayer m_142253_() {
		return this.f_9743_;
	}

	@Override
	public void m_9829_(Packet<?> packet) {
		this.f_9742_.send(packet);
	}

	@Override
	public void onDisconnect(Component reason) {
		LOGGER.info("{} lost connection: {}", this.f_9743_.m_36316_().getName(), reason.getString());
		this.server.execute(() -> this.server.m_6846_().remove(this.f_9743_));
	}

	@Override
	public Connection m_6198_() {
		return this.f_9742_;
	}
}
