// Stand-in for Forge 1.19.2's SimpleChannel (test host; not Forge's code).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkInstance;

/** Indexed messages over custom payload packets: one byte of index, then the message's own encoding. */
public class SimpleChannel {
	private final NetworkInstance instance;
	private final Int2ObjectMap<Message<?>> byIndex = new Int2ObjectOpenHashMap<>();
	private final Map<Class<?>, Message<?>> byType = new HashMap<>();

	public SimpleChannel(NetworkInstance instance) {
		this.instance = instance;
		instance.setReceiver(this::receive);
	}

	public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
									  Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
		Message<MSG> message = new Message<>(index, encoder, decoder, handler);
		this.byIndex.put(index, message);
		this.byType.put(type, message);
	}

	@SuppressWarnings("unchecked")
	private <MSG> FriendlyByteBuf encode(MSG msg) {
		Message<MSG> message = (Message<MSG>) this.byType.get(msg.getClass());
		if (message == null) {
			throw new IllegalArgumentException("Unregistered message " + msg.getClass());
		}
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		buf.writeByte(message.index);
		message.encoder.accept(msg, buf);
		return buf;
	}

	public <MSG> void sendToServer(MSG msg) {
		Minecraft.m_91087_().m_91403_().m_6198_().send(new ServerboundCustomPayloadPacket(this.instance.getChannelName(), encode(msg)));
	}

	public <MSG> void sendTo(MSG msg, Connection connection, NetworkDirection direction) {
		FriendlyByteBuf data = encode(msg);
		connection.send(direction == NetworkDirection.PLAY_TO_CLIENT
				? new ClientboundCustomPayloadPacket(this.instance.getChannelName(), data)
				: new ServerboundCustomPayloadPacket(this.instance.getChannelName(), data));
	}

	/** Answers the sender of the message being handled. */
	public <MSG> void reply(MSG msg, NetworkEvent.Context context) {
		sendTo(msg, context.getNetworkManager(), context.getDirection() == NetworkDirection.PLAY_TO_SERVER
				? NetworkDirection.PLAY_TO_CLIENT : NetworkDirection.PLAY_TO_SERVER);
	}

	private void receive(FriendlyByteBuf data, Connection connection, ServerPlayer sender) {
		// An index with no registered message is dropped here without a log, whereas Forge's codec
		// logs an error for an unknown index.
		Message<?> message = this.byIndex.get(data.readUnsignedByte());
		if (message != null) {
			// The direction is derived only from whether a sender is present, whereas Forge's
			// context takes it from the received packet's own direction.
			message.handle(data, new NetworkEvent.Context(connection,
					sender != null ? NetworkDirection.PLAY_TO_SERVER : NetworkDirection.PLAY_TO_CLIENT, sender));
		}
	}

	private record Message<MSG>(int index, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
								BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
		void handle(FriendlyByteBuf data, NetworkEvent.Context context) {
			this.handler.accept(this.decoder.apply(data), () -> context);
		}
	}
}
