// Stand-in for Forge 1.19.2's NetworkHooks (test host; not Forge's code).
package net.minecraftforge.network;

import io.netty.util.AttributeKey;

import net.minecraft.network.Connection;

public class NetworkHooks {
	static final AttributeKey<ConnectionData> CONNECTION_DATA = AttributeKey.valueOf("fml:connection_data");

	/** The peer's channel list from the login, or null before the exchange. */
	public static ConnectionData getConnectionData(Connection connection) {
		return connection.channel() == null ? null : connection.channel().attr(CONNECTION_DATA).get();
	}
}
