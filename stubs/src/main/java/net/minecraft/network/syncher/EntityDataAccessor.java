// Stand-in for Minecraft 1.19.2's EntityDataAccessor (test host; not the game's code).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
	/** getId */
	public int m_135015_() {
		return this.id;
	}
}
