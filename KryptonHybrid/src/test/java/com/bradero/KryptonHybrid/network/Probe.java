package com.bradero.KryptonHybrid.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;

import standin.Host;

/** A test channel whose payloads the client records, and a handler recording what passes a pipeline point. */
final class Probe {
	private static final ResourceLocation CHANNEL = new ResourceLocation("krypton_test", "probe");
	private static final List<byte[]> RECEIVED = new CopyOnWriteArrayList<>();

	static {
		Host.mod();
		NetworkRegistry.createInstance(CHANNEL, () -> "1", v -> true, v -> true)
				.setReceiver((data, connection, sender) -> RECEIVED.add(ByteBufUtil.getBytes(data)));
	}

	/** 64 KiB of text that compresses well. */
	static final byte[] LARGE = "a packet of plain words repeated many times. ".repeat(1500)
			.substring(0, 65536).getBytes(StandardCharsets.US_ASCII);

	private Probe() {
	}

	/** Sends the payload from the server and checks that the client receives it intact. */
	static void roundTrip(Host host, byte[] payload) {
		RECEIVED.clear();
		host.serverConnection().send(new ClientboundCustomPayloadPacket(CHANNEL, new FriendlyByteBuf(Unpooled.wrappedBuffer(payload))));
		host.runUntil(() -> !RECEIVED.isEmpty(), 100);
		assertArrayEquals(payload, RECEIVED.get(0));
	}

	/** Runs setupCompression on both ends, on their event loops, the server validating as at login. */
	static void setupCompression(Host host, int threshold) {
		// Packets still on the wire would meet the other codec, so the traffic of the last ticks lands first.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		setupCompression(host.serverConnection(), threshold, true);
		setupCompression(host.clientConnection, threshold, false);
	}

	static void setupCompression(Connection connection, int threshold, boolean validate) {
		connection.channel().eventLoop().submit(() -> connection.setupCompression(threshold, validate)).syncUninterruptibly();
	}

	/** Places a new recorder next to the named handler, on the event loop so it sees the next message. */
	static Recorder insert(Connection connection, String name, boolean after) {
		Recorder recorder = new Recorder();
		String own = "probe_" + System.identityHashCode(recorder);
		connection.channel().eventLoop().submit(() -> {
			if (after) {
				connection.channel().pipeline().addAfter(name, own, recorder);
			} else {
				connection.channel().pipeline().addBefore(name, own, recorder);
			}
		}).syncUninterruptibly();
		return recorder;
	}

	/** Records the messages, user events and the biggest buffer's bytes passing its place in a pipeline. */
	static final class Recorder extends ChannelDuplexHandler {
		final List<Object> messages = new CopyOnWriteArrayList<>();
		final List<Object> events = new CopyOnWriteArrayList<>();
		volatile byte[] biggest = new byte[0];

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			record(msg);
			ctx.fireChannelRead(msg);
		}

		@Override
		public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
			record(msg);
			ctx.write(msg, promise);
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
			events.add(evt);
			ctx.fireUserEventTriggered(evt);
		}

		private void record(Object msg) {
			messages.add(msg);
			if (msg instanceof ByteBuf buf && buf.readableBytes() > biggest.length) {
				biggest = ByteBufUtil.getBytes(buf);
			}
		}
	}
}
