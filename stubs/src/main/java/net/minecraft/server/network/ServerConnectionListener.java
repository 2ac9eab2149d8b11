// Stand-in for Minecraft 1.19.2's ServerConnectionListener (test host; not the game's code).
package net.minecraft.server.network;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;

/** Accepts game connections over TCP and ticks them. */
public class ServerConnectionListener {
	private final MinecraftServer server;
	private final List<Connection> connections = Collections.synchronizedList(new ArrayList<>());
	private ChannelFuture bindFuture;

	public ServerConnectionListener(MinecraftServer server) {
		this.server = server;
	}

	/** Binds the address; port 0 takes a free port, which {@link #getPort()} tells. */
	public void startTcpServerListener(InetAddress address, int port) {
		this.bindFuture = new ServerBootstrap().channel(NioServerSocketChannel.class)
				.group(Connection.NETWORK_WORKER_GROUP)
				.childOption(ChannelOption.TCP_NODELAY, true)
				.childHandler(new ChannelInitializer<Channel>() {
					@Override
					protected void initChannel(Channel channel) {
						// No read timeout or legacy-ping handler is installed, unlike the game's
						// pipeline, which has both.
						Connection connection = new Connection(PacketFlow.SERVERBOUND);
						connections.add(connection);
						Connection.configurePipeline(channel, connection, PacketFlow.SERVERBOUND);
						connection.setListener(new ServerHandshakePacketListenerImpl(server, connection));
					}
				})
				.localAddress(address, port).bind().syncUninterruptibly();
	}

	public int getPort() {
		return ((InetSocketAddress) this.bindFuture.channel().localAddress()).getPort();
	}

	public void tick() {
		synchronized (this.connections) {
			Iterator<Connection> iterator = this.connections.iterator();
			while (iterator.hasNext()) {
				Connection connection = iterator.next();
				if (connection.isConnected()) {
					connection.tick();
				} else if (connection.channel() != null) {
					// Dropped without a handleDisconnection call, and a tick that throws is not
					// caught; the game does both.
					iterator.remove();
				}
			}
		}
	}

	public List<Connection> getConnections() {
		return this.connections;
	}

	public void stop() {
		if (this.bindFuture != null) {
			this.bindFuture.channel().close().syncUninterruptibly();
		}
	}
}
