// Stand-in for Minecraft 1.19.2's PacketFlow (test host; not the game's code).
package net.minecraft.network.protocol;

public enum PacketFlow {
	SERVERBOUND,
	CLIENTBOUND;

	public PacketFlow getOpposite() {
		return this == CLIENTBOUND ? SERVERBOUND : CLIENTBOUND;
	}
}
