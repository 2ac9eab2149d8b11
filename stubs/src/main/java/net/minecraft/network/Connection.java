// Stand-in for Minecraft 1.19.2's Connection (test host; not the game's code).
package net.minecraft.network;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.local.LocalChannel;
import io.netty.channel.local.LocalServerChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import javax.crypto.Cipher;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.RunningOnDifferentThreadException;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** One end of a game connection: the last handler of a Netty pipeline, handing packets to its listener. */
public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
	private static final Logger LOGGER = LoggerFactory.getLogger("Connection");
	public static final AttributeKey<ConnectionProtocol> ATTRIBUTE_PROTOCOL = AttributeKey.valueOf("protocol");
	/**
	 * The game's client group is created lazily, sized by Netty's default and named per thread;
	 * this one is built at class load with two threads.
	 */
	public static final EventLoopGroup NETWORK_WORKER_GROUP = new NioEventLoopGroup(2, r -> {
		Thread thread = new Thread(r, "Netty IO");
		thread.setDaemon(true);
		return thread;
	});

	private final PacketFlow receiving;
	private Channel channel;
	private SocketAddress address;
	private volatile PacketListener packetListener;
	private volatile Component disconnectedReason;
	private boolean encrypted;
	private boolean disconnectionHandled;

	public Connection(PacketFlow receiving) {
		this.receiving = receiving;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		this.channel = ctx.channel();
		this.address = this.channel.remoteAddress();
		setProtocol(ConnectionProtocol.HANDSHAKING);
	}

	public void setProtocol(ConnectionProtocol protocol) {
		this.channel.attr(ATTRIBUTE_PROTOCOL).set(protocol);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) {
		// The game gives a translatable reason here, not literal text.
		disconnect(Component.m_237113_("End of stream"));
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		LOGGER.debug("Connection error", cause);
		if (this.channel != null && this.channel.isOpen()) {
			LOGGER.warn("Closing connection {}: {}", this.address, cause.toString());
			disconnect(Component.m_237113_("Internal exception: " + cause));
		}
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void channelRead0(ChannelHandlerContext ctx, Packet<?> packet) {
		PacketListener listener = this.packetListener;
		if (this.channel.isOpen() && listener != null) {
			try {
				((Packet) packet).m_5797_(listener);
			} catch (RunningOnDifferentThreadException ignored) {
			} catch (ClassCastException e) {
				LOGGER.error("Received {} that couldn't be processed", packet.getClass(), e);
				disconnect(Component.m_237113_("Invalid packet"));
			}
		}
	}

	public void setListener(PacketListener listener) {
		this.packetListener = listener;
	}

	public PacketListener getPacketListener() {
		return this.packetListener;
	}

	/** Sends on the channel's event loop, so packets keep their order whatever thread sends them. */
	public void send(Packet<?> packet) {
		// The game queues packets sent before the channel is open and sends them later; here they
		// are dropped.
		if (this.channel == null || !this.channel.isOpen()) {
			return;
		}
		if (this.channel.eventLoop().inEventLoop()) {
			doSendPacket(packet);
		} else {
			this.channel.eventLoop().execute(() -> doSendPacket(packet));
		}
	}

	private void doSendPacket(Packet<?> packet) {
		this.channel.writeAndFlush(packet).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
	}

	/** The play listener's tick (keep-alives) runs first, so the channel flush below sends what it wrote. */
	public void tick() {
		// The game's tick also sends queued packets and ticks the login listener.
		if (this.packetListener instanceof ServerGamePacketListenerImpl listener) {
			listener.tick();
		}
		if (this.channel != null) {
			this.channel.flush();
		}
	}

	public SocketAddress getRemoteAddress() {
		return this.address;
	}

	/** disconnect */
	public void m_129507_(Component reason) {
		if (this.channel != null && this.channel.isOpen()) {
			this.disconnectedReason = reason;
			this.channel.close().awaitUninterruptibly();
		}
		// The game leaves this call to its owner's tick; here listeners hear of the disconnect at
		// once.
		handleDisconnection();
	}

	private synchronized void handleDisconnection() {
		if (this.channel == null || this.channel.isOpen() || this.disconnectionHandled) {
			return;
		}
		this.disconnectionHandled = true;
		PacketListener listener = this.packetListener;
		if (listener != null) {
			// The game's fallback reason is translatable.
			listener.onDisconnect(this.disconnectedReason != null ? this.disconnectedReason : Component.m_237113_("Disconnected"));
		}
	}

	public void disconnect(Component reason) {
		m_129507_(reason);
	}

	/** isMemoryConnection */
	public boolean m_129531_() {
		return this.channel instanceof LocalChannel || this.channel instanceof LocalServerChannel;
	}

	public boolean isConnected() {
		return this.channel != null && this.channel.isOpen();
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}

	public Component getDisconnectedReason() {
		return this.disconnectedReason;
	}

	public Channel channel() {
		return this.channel;
	}

	public PacketFlow getReceiving() {
		return this.receiving;
	}

	/** The game's own zlib handlers: installed, retuned or removed by the threshold. */
	public void setupCompression(int threshold, boolean validate) {
		if (threshold >= 0) {
			if (this.channel.pipeline().get("decompress") instanceof CompressionDecoder decoder) {
				decoder.setThreshold(threshold, validate);
			} else {
				this.channel.pipeline().addBefore("decoder", "decompress", new CompressionDecoder(threshold, validate));
			}
			if (this.channel.pipeline().get("compress") instanceof CompressionEncoder encoder) {
				encoder.setThreshold(threshold);
			} else {
				this.channel.pipeline().addBefore("encoder", "compress", new CompressionEncoder(threshold));
			}
		} else {
			if (this.channel.pipeline().get("decompress") instanceof CompressionDecoder) {
				this.channel.pipeline().remove("decompress");
			}
			if (this.channel.pipeline().get("compress") instanceof CompressionEncoder) {
				this.channel.pipeline().remove("compress");
			}
		}
	}

	/** The game's own cipher pair, around the frame splitter and prepender. */
	public void setEncryptionKey(Cipher decrypting, Cipher encrypting) {
		this.encrypted = true;
		this.channel.pipeline().addBefore("splitter", "decrypt", new CipherDecoder(decrypting));
		this.channel.pipeline().addBefore("prepender", "encrypt", new CipherEncoder(encrypting));
	}

	/** The handlers every game connection has, by the names the game gives them. */
	public static void configurePipeline(Channel channel, Connection connection, PacketFlow receiving) {
		// The game also puts a 30-second read-timeout handler first; here there is none.
		channel.pipeline()
				.addLast("splitter", new Varint21FrameDecoder())
				.addLast("decoder", new PacketDecoder(receiving))
				.addLast("prepender", new Varint21LengthFieldPrepender())
				.addLast("encoder", new PacketEncoder(receiving.getOpposite()))
				.addLast("packet_handler", connection);
	}

	public static Connection connectToServer(InetSocketAddress address) {
		Connection connection = new Connection(PacketFlow.CLIENTBOUND);
		Channel channel = new Bootstrap().group(NETWORK_WORKER_GROUP).channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.handler(new ChannelInitializer<Channel>() {
					@Override
					protected void initChannel(Channel channel) {
						configurePipeline(channel, connection, PacketFlow.CLIENTBOUND);
					}
				})
				.connect(address).syncUninterruptibly().channel();
		// The connect promise completes just before channelActive runs on the event loop; a task
		// queued behind it makes sure the connection holds its channel when this returns.
		channel.eventLoop().submit(() -> {}).syncUninterruptibly();
		return connection;
	}
}
