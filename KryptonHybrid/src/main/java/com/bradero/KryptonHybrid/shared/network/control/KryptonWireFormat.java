package com.bradero.KryptonHybrid.shared.network.control;

import com.bradero.KryptonHybrid.shared.network.compression.CompressionNegotiation;

import net.minecraft.network.Connection;
import net.minecraftforge.network.ConnectionData;
import net.minecraftforge.network.NetworkHooks;

/** What the peer of a connection can read beyond the vanilla wire format. */
public final class KryptonWireFormat {

	private KryptonWireFormat() {
	}

	/**
	 * True when the peer runs this mod, as the channels it advertised at login show; only such a
	 * peer can rebuild a block-entity delta.
	 */
	public static boolean canWriteBlockEntityDelta(Connection connection) {
		ConnectionData data = NetworkHooks.getConnectionData(connection);
		return data != null && data.getChannels().containsKey(CompressionNegotiation.CHANNEL);
	}
}
