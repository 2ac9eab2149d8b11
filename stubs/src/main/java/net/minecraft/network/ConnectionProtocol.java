// Stand-in for Minecraft 1.19.2's ConnectionProtocol (test host; not the game's code).
package net.minecraft.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.*;
import net.minecraft.network.protocol.handshake.ClientIntentionPacket;
import net.minecraft.network.protocol.login.*;

/** The packets of each protocol state and direction, numbered in registration order. */
public enum ConnectionProtocol {
	/**
	 * The game also has a STATUS state, and each of its states carries a numeric id.
	 */
	HANDSHAKING,
	PLAY,
	LOGIN;

	private final Map<PacketFlow, List<Function<FriendlyByteBuf, ? extends Packet<?>>>> readers = new EnumMap<>(PacketFlow.class);
	private final Map<PacketFlow, Map<Class<?>, Integer>> ids = new EnumMap<>(PacketFlow.class);

	static {
		HANDSHAKING.add(PacketFlow.SERVERBOUND, ClientIntentionPacket.class, ClientIntentionPacket::new);

		LOGIN.add(PacketFlow.CLIENTBOUND, ClientboundLoginDisconnectPacket.class, ClientboundLoginDisconnectPacket::new);
		LOGIN.add(PacketFlow.CLIENTBOUND, ClientboundHelloPacket.class, ClientboundHelloPacket::new);
		LOGIN.add(PacketFlow.CLIENTBOUND, ClientboundGameProfilePacket.class, ClientboundGameProfilePacket::new);
		LOGIN.add(PacketFlow.CLIENTBOUND, ClientboundLoginCompressionPacket.class, ClientboundLoginCompressionPacket::new);
		LOGIN.add(PacketFlow.CLIENTBOUND, ClientboundCustomQueryPacket.class, ClientboundCustomQueryPacket::new);
		LOGIN.add(PacketFlow.SERVERBOUND, ServerboundHelloPacket.class, ServerboundHelloPacket::new);
		LOGIN.add(PacketFlow.SERVERBOUND, ServerboundKeyPacket.class, ServerboundKeyPacket::new);
		LOGIN.add(PacketFlow.SERVERBOUND, ServerboundCustomQueryPacket.class, ServerboundCustomQueryPacket::new);

		// Ids follow this shorter list, so play packets are numbered differently from the game;
		// the handshake and login lists keep the game's order.
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundLoginPacket.class, ClientboundLoginPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundDisconnectPacket.class, ClientboundDisconnectPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundEntityEventPacket.class, ClientboundEntityEventPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundPlayerInfoPacket.class, ClientboundPlayerInfoPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundKeepAlivePacket.class, ClientboundKeepAlivePacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundCustomPayloadPacket.class, ClientboundCustomPayloadPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundLevelChunkWithLightPacket.class, ClientboundLevelChunkWithLightPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundLightUpdatePacket.class, ClientboundLightUpdatePacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundForgetLevelChunkPacket.class, ClientboundForgetLevelChunkPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundBlockUpdatePacket.class, ClientboundBlockUpdatePacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundBlockEntityDataPacket.class, ClientboundBlockEntityDataPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundAddEntityPacket.class, ClientboundAddEntityPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundRemoveEntitiesPacket.class, ClientboundRemoveEntitiesPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundMoveEntityPacket.Pos.class, ClientboundMoveEntityPacket.Pos::read);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundMoveEntityPacket.PosRot.class, ClientboundMoveEntityPacket.PosRot::read);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundMoveEntityPacket.Rot.class, ClientboundMoveEntityPacket.Rot::read);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundRotateHeadPacket.class, ClientboundRotateHeadPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundSetEntityDataPacket.class, ClientboundSetEntityDataPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundSetEntityMotionPacket.class, ClientboundSetEntityMotionPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundTeleportEntityPacket.class, ClientboundTeleportEntityPacket::new);
		PLAY.add(PacketFlow.CLIENTBOUND, ClientboundUpdateAttributesPacket.class, ClientboundUpdateAttributesPacket::new);
		PLAY.add(PacketFlow.SERVERBOUND, ServerboundKeepAlivePacket.class, ServerboundKeepAlivePacket::new);
		PLAY.add(PacketFlow.SERVERBOUND, ServerboundCustomPayloadPacket.class, ServerboundCustomPayloadPacket::new);
	}

	private <P extends Packet<?>> void add(PacketFlow flow, Class<P> type, Function<FriendlyByteBuf, P> reader) {
		List<Function<FriendlyByteBuf, ? extends Packet<?>>> list = readers.computeIfAbsent(flow, f -> new ArrayList<>());
		ids.computeIfAbsent(flow, f -> new HashMap<>()).put(type, list.size());
		list.add(reader);
	}

	public int getPacketId(PacketFlow flow, Packet<?> packet) throws IOException {
		Integer id = ids.getOrDefault(flow, Map.of()).get(packet.getClass());
		if (id == null) {
			// Where the game's lookup gives null and its encoder raises the error, the lookup
			// itself throws here.
			throw new IOException("Can't serialize unregistered packet " + packet.getClass().getSimpleName() + " in " + this + " " + flow);
		}
		return id;
	}

	public Packet<?> createPacket(PacketFlow flow, int id, FriendlyByteBuf buf) throws IOException {
		List<Function<FriendlyByteBuf, ? extends Packet<?>>> list = readers.getOrDefault(flow, List.of());
		if (id < 0 || id >= list.size()) {
			// The game returns null for an unknown id and leaves the error to its decoder; here it
			// is thrown at once.
			throw new IOException("Bad packet id " + id + " in " + this + " " + flow);
		}
		return list.get(id).apply(buf);
	}
}
