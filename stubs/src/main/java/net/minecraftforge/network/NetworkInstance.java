// Stand-in for Forge 1.19.2's NetworkInstance (test host; not Forge's code).
package net.minecraftforge.network;

import java.util.function.Predicate;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** One registered channel: its name, the version it advertises at login, and which peer versions it accepts. */
public class NetworkInstance {
	private final ResourceLocation channelName;
	private String networkProtocolVersion;
	private final Predicate<String> clientAcceptedVersions;
	private final Predicate<String> serverAcceptedVersions;
	private Receiver receiver;

	NetworkInstance(ResourceLocation channelName, String networkProtocolVersion,
					Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
		this.channelName = channelName;
		this.networkProtocolVersion = networkProtocolVersion;
		this.clientAcceptedVersions = clientAcceptedVersions;
		this.serverAcceptedVersions = serverAcceptedVersions;
	}

	public ResourceLocation getChannelName() {
		return this.channelName;
	}

	String getNetworkProtocolVersion() {
		return this.networkProtocolVersion;
	}

	/** Whether this side accepts the peer's version; a client tests the server's and the other way round. */
	boolean accepts(String peerVersion, boolean onClient) {
		return (onClient ? this.clientAcceptedVersions : this.serverAcceptedVersions).test(peerVersion);
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	void dispatch(FriendlyByteBuf data, Connection connection, ServerPlayer sender) {
		if (this.receiver != null) {
			this.receiver.receive(data, connection, sender);
		}
	}

	/** Takes the payloads that arrive on this channel; the sender is null on the client. */
	public interface Receiver {
		void receive(FriendlyByteBuf data, Connection connection, ServerPlayer sender);
	}
}
