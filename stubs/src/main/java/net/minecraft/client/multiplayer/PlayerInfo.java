// Stand-in for Minecraft 1.19.2's PlayerInfo (test host; not the game's code).
package net.minecraft.client.multiplayer;

/** A player-list entry as the server last sent it. */
public class PlayerInfo {
	private final String name;
	private int latency;

	public PlayerInfo(String name, int latency) {
		this.name = name;
		this.latency = latency;
	}

	public String getName() {
		return this.name;
	}

	/** getLatency */
	public int m_105330_() {
		return this.latency;
	}

	void setLatency(int latency) {
		this.latency = latency;
	}
}
