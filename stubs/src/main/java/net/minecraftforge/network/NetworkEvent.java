// Stand-in for Forge 1.19.2's NetworkEvent (test host; not Forge's code).
package net.minecraftforge.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
	/** Where a message came from; its handler already runs on the receiving side's main thread. */
	public static class Context {
		private final Connection connection;
		private final NetworkDirection direction;
		private final ServerPlayer sender;
		private boolean packetHandled;

		public Context(Connection connection, NetworkDirection direction, ServerPlayer sender) {
			this.connection = connection;
			this.direction = direction;
			this.sender = sender;
		}

		public NetworkDirection getDirection() {
			return this.direction;
		}

		public Connection getNetworkManager() {
			return this.connection;
		}

		/** The player that sent the message; null on the client. */
		public ServerPlayer getSender() {
			return this.sender;
		}

		public void enqueueWork(Runnable work) {
			work.run();
		}

		public void setPacketHandled(boolean packetHandled) {
			this.packetHandled = packetHandled;
		}

		public boolean getPacketHandled() {
			return this.packetHandled;
		}
	}
}
