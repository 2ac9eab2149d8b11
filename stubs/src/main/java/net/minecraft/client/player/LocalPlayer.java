// Stand-in for Minecraft 1.19.2's LocalPlayer (test host; not the game's code).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	public final ClientPacketListener connection;
	private int permissionLevel;

	/**
	 * Takes the profile directly; the game's constructor gets it from the connection.
	 */
	public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
		super(level, profile);
		this.connection = connection;
	}

	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	/** hasPermissions */
	@Override
	public boolean m_20310_(int level) {
		return this.permissionLevel >= level;
	}
}
