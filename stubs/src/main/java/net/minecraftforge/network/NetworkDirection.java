// Stand-in for Forge 1.19.2's NetworkDirection (test host; not Forge's code).
package net.minecraftforge.network;

public enum NetworkDirection {
	PLAY_TO_SERVER,
	PLAY_TO_CLIENT
}
