// Stand-in for Minecraft 1.19.2's PlayerList (test host; not the game's code).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The players on the server and their operator levels. */
public class PlayerList {
	private static final Logger LOGGER = LoggerFactory.getLogger("PlayerList");
	/**
	 * This stub fixes the level at 4, while the game takes it from the server's settings.
	 */
	private static final int OP_PERMISSION_LEVEL = 4;
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	/**
	 * Operators are kept only in memory, while the game stores them in ops.json.
	 */
	private final Map<UUID, Integer> ops = new HashMap<>();
	/**
	 * Starts at 2, while the game takes it from the server properties.
	 */
	private int viewDistance = 2;
	private int tickCount;

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public void placeNewPlayer(Connection connection, GameProfile profile) {
		ServerLevel level = this.server.overworld();
		ServerPlayer player = new ServerPlayer(this.server, level, profile);
		ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(this.server, connection, player);
		listener.m_9829_(new ClientboundLoginPacket(player.m_19879_()));
		this.players.add(player);
		sendPlayerPermissionLevel(player);
		level.addNewPlayer(player);
		listener.m_9829_(new ClientboundPlayerInfoPacket(profile, listener.latency));
		LOGGER.info("{} joined the game", profile.getName());
	}

	public void remove(ServerPlayer player) {
		if (this.players.remove(player)) {
			player.m_9236_().removePlayer(player);
			LOGGER.info("{} left the game", player.m_36316_().getName());
		}
	}

	public void removeAll() {
		for (ServerPlayer player : List.copyOf(this.players)) {
			player.f_8906_.f_9742_.m_129507_(Component.m_237113_("Server closed"));
		}
	}

	/** Measured latencies go out now and then, as the game does. */
	public void tick() {
		// Every 20 ticks here, while the game sends latencies every 600 ticks.
		if (++this.tickCount % 20 == 0) {
			for (ServerPlayer player : this.players) {
				player.f_8906_.m_9829_(new ClientboundPlayerInfoPacket(player.m_36316_(), player.f_8906_.latency));
			}
		}
	}

	/** getPlayers */
	public List<ServerPlayer> m_11314_() {
		return this.players;
	}

	/** getViewDistance */
	public int m_11312_() {
		return this.viewDistance;
	}

	public void setViewDistance(int viewDistance) {
		this.viewDistance = viewDistance;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : this.players) {
			// Matches names case-sensitively, while the game ignores case.
			if (player.m_36316_().getName().equals(name)) {
				return player;
			}
		}
		return null;
	}

	public void op(GameProfile profile) {
		this.ops.put(profile.getId(), OP_PERMISSION_LEVEL);
		resendPermissionLevel(profile);
	}

	public void deop(GameProfile profile) {
		this.ops.remove(profile.getId());
		resendPermissionLevel(profile);
	}

	private void resendPermissionLevel(GameProfile profile) {
		for (ServerPlayer player : this.players) {
			if (player.m_36316_().getId().equals(profile.getId())) {
				sendPlayerPermissionLevel(player);
			}
		}
	}

	public int getPermissionLevel(GameProfile profile) {
		return this.ops.getOrDefault(profile.getId(), 0);
	}

	/** The client learns its level through an entity event, 24 for level 0 up to 28 for level 4. */
	private void sendPlayerPermissionLevel(ServerPlayer player) {
		int level = getPermissionLevel(player.m_36316_());
		player.f_8906_.m_9829_(new ClientboundEntityEventPacket(player.m_19879_(), (byte) (24 + level)));
	}
}
