// Stand-in for Minecraft 1.19.2's PacketListener (test host; not the game's code).
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public interface PacketListener {
	void onDisconnect(Component reason);

	Connection m_6198_();
}
