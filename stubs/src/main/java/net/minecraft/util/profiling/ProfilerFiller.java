// Stand-in for Minecraft 1.19.2's ProfilerFiller (test host; not the game's code).
package net.minecraft.util.profiling;

/** Named sections of a tick; this host measures nothing. */
public interface ProfilerFiller {
	ProfilerFiller INACTIVE = new ProfilerFiller() {
	};

	default void push(String name) {
	}

	default void pop() {
	}
}
