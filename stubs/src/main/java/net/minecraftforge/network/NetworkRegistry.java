// Stand-in for Forge 1.19.2's NetworkRegistry (test host; not Forge's code).
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.event.EventNetworkChannel;
import net.minecraftforge.network.simple.SimpleChannel;

/** The channels this side registered, and the login's exchange of their versions. */
public class NetworkRegistry {
	/** The version a peer without the channel is tested with. */
	public static final String ABSENT = "ABSENT";
	public static final ResourceLocation HANDSHAKE = new ResourceLocation("fml", "handshake");
	private static final Map<ResourceLocation, NetworkInstance> INSTANCES = new LinkedHashMap<>();

	/** Accepts the given version, or a peer that does not have the channel. */
	public static Predicate<String> acceptMissingOr(String version) {
		return peer -> ABSENT.equals(peer) || version.equals(peer);
	}

	public static EventNetworkChannel newEventChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
													  Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
		return new EventNetworkChannel(createInstance(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions));
	}

	public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
												 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
		return new SimpleChannel(createInstance(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions));
	}

	public static synchronized NetworkInstance createInstance(ResourceLocation name, Supplier<String> networkProtocolVersion,
															  Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
		if (INSTANCES.containsKey(name)) {
			throw new IllegalArgumentException("Network channel " + name + " already registered.");
		}
		NetworkInstance instance = new NetworkInstance(name, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
		INSTANCES.put(name, instance);
		return instance;
	}

	public static synchronized NetworkInstance findTarget(ResourceLocation name) {
		return INSTANCES.get(name);
	}

	/** Writes this side's channel list, each with the version it advertises now. */
	public static synchronized FriendlyByteBuf writeChannelList() {
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		buf.m_130130_(INSTANCES.size());
		for (NetworkInstance instance : INSTANCES.values()) {
			buf.m_130070_(instance.getChannelName().toString());
			buf.m_130070_(instance.getNetworkProtocolVersion());
		}
		return buf;
	}

	/**
	 * Stores the peer's channel list on the connection, then tests it against this side's channels.
	 *
	 * @return the first channel that refuses the peer's version, or null when all accept
	 */
	public static synchronized ResourceLocation acceptChannelList(Connection connection, FriendlyByteBuf buf, boolean onClient) {
		Map<ResourceLocation, String> peer = new LinkedHashMap<>();
		for (int count = buf.m_130242_(); count > 0; count--) {
			peer.put(new ResourceLocation(buf.m_130277_()), buf.m_130277_());
		}
		connection.channel().attr(NetworkHooks.CONNECTION_DATA).set(new ConnectionData(peer));
		for (NetworkInstance instance : INSTANCES.values()) {
			if (!instance.accepts(peer.getOrDefault(instance.getChannelName(), ABSENT), onClient)) {
				return instance.getChannelName();
			}
		}
		return null;
	}

	/** Hands a custom payload to the channel it names; payloads of unknown channels are dropped. */
	public static void dispatch(ResourceLocation name, FriendlyByteBuf data, Connection connection, ServerPlayer sender) {
		NetworkInstance instance = findTarget(name);
		if (instance != null) {
			instance.dispatch(data, connection, sender);
		}
	}
}
