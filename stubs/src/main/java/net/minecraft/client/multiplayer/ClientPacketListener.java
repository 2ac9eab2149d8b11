// Stand-in for Minecraft 1.19.2's ClientPacketListener (test host; not the game's code).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The client in play: applies what the server sends on the client's main thread. */
public class ClientPacketListener implements PacketListener {
	private static final Logger LOGGER = LoggerFactory.getLogger("ClientGame");
	private final Minecraft minecraft;
	private final Connection connection;
	private final GameProfile localGameProfile;
	private final Map<UUID, PlayerInfo> playerInfoMap = new ConcurrentHashMap<>();
	private ClientLevel level;

	public ClientPacketListener(Minecraft minecraft, Connection connection, GameProfile localGameProfile) {
		this.minecraft = minecraft;
		this.connection = connection;
		this.localGameProfile = localGameProfile;
	}

	public void handleLogin(ClientboundLoginPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		// The level is always the overworld here, whereas the game's listener takes the dimension
		// from the login packet.
		this.level = new ClientLevel(Level.OVERWORLD);
		LocalPlayer player = new LocalPlayer(this.level, this.localGameProfile, this);
		player.setId(packet.playerId());
		this.minecraft.f_91073_ = this.level;
		this.minecraft.f_91074_ = player;
		LOGGER.info("Joined the game as {}", this.localGameProfile.getName());
	}

	public void handleEntityEvent(ClientboundEntityEventPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		LocalPlayer player = this.minecraft.f_91074_;
		// Only the local player's permission events 24 to 28 are acted on; the game's listener
		// passes every entity event on to its entity.
		if (player != null && packet.entityId() == player.m_19879_() && packet.eventId() >= 24 && packet.eventId() <= 28) {
			player.setPermissionLevel(packet.eventId() - 24);
		}
	}

	public void handlePlayerInfo(ClientboundPlayerInfoPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		this.playerInfoMap.computeIfAbsent(packet.id(), id -> new PlayerInfo(packet.name(), packet.latency())).setLatency(packet.latency());
	}

	/** getPlayerInfo */
	public PlayerInfo m_104949_(UUID id) {
		return this.playerInfoMap.get(id);
	}

	public GameProfile getLocalGameProfile() {
		return this.localGameProfile;
	}

	public void handleKeepAlive(ClientboundKeepAlivePacket packet) {
		this.connection.send(new ServerboundKeepAlivePacket(packet.id()));
	}

	public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		NetworkRegistry.dispatch(packet.identifier(), packet.data(), this.connection, null);
	}

	public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		LevelChunk chunk = this.level.loadChunk(packet.getX(), packet.getZ());
		for (ClientboundBlockEntityDataPacket blockEntityPacket : packet.getBlockEntities()) {
			BlockEntity created = new BlockEntity(blockEntityPacket.m_195645_(), blockEntityPacket.m_131704_());
			created.load(ClientboundLevelChunkWithLightPacket.tagOf(blockEntityPacket));
			chunk.setBlockEntity(created);
		}
	}

	/**
	 * Does nothing, where the game's listener applies the light data to the level.
	 */
	public void handleLightUpdatePacket(ClientboundLightUpdatePacket packet) {
	}

	public void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		this.level.dropChunk(packet.x(), packet.z());
	}

	/**
	 * Does nothing, where the game's listener sets the new block state in the level.
	 */
	public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
	}

	/** A block entity's new state; one missing on this side is created, as a chunk would bring it. */
	public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		BlockEntity blockEntity = this.level.m_7702_(packet.m_131704_());
		if (blockEntity == null) {
			blockEntity = new BlockEntity(packet.m_195645_(), packet.m_131704_());
			this.level.setBlockEntity(blockEntity);
		}
		if (packet.m_131708_() != null) {
			blockEntity.load(packet.m_131708_());
		}
	}

	public void handleAddEntity(ClientboundAddEntityPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		// Every added entity becomes an armor stand, whatever type the packet names, unlike the
		// game's listener, which builds the packet's type.
		ArmorStand entity = new ArmorStand(this.level);
		entity.setId(packet.id());
		entity.setPos(packet.x(), packet.y(), packet.z());
		this.level.addEntity(entity);
	}

	public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		this.level.removeEntity(packet.entityId());
	}

	public void handleMoveEntity(ClientboundMoveEntityPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		Entity entity = this.level.getEntity(packet.getEntityId());
		if (entity != null) {
			if (packet.m_132534_()) {
				entity.setPos(entity.getX() + packet.getXa(), entity.getY() + packet.getYa(), entity.getZ() + packet.getZa());
			}
			if (packet.m_132533_()) {
				entity.setRot(packet.getYRot(), packet.getXRot());
			}
		}
	}

	public void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		Entity entity = this.level.getEntity(packet.m_133545_());
		if (entity != null) {
			entity.setPos(packet.getX(), packet.getY(), packet.getZ());
		}
	}

	public void handleRotateMob(ClientboundRotateHeadPacket packet) {
		// Apart from this thread check nothing happens, where the game's listener sets the
		// entity's head rotation.
		PacketUtils.m_131363_(packet, this, this.minecraft);
	}

	public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		Entity entity = this.level.getEntity(packet.m_133192_());
		if (entity != null) {
			entity.setDeltaMovement(packet.m_133195_(), packet.m_133196_(), packet.m_133197_());
		}
	}

	public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		Entity entity = this.level.getEntity(packet.m_133159_());
		if (entity != null && packet.m_133158_() != null) {
			entity.m_20088_().assignValues(packet.m_133158_());
		}
	}

	public void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet) {
		PacketUtils.m_131363_(packet, this, this.minecraft);
		if (this.level.getEntity(packet.getEntityId()) instanceof LivingEntity living) {
			packet.getValues().forEach((name, value) -> living.m_21204_().getInstance(name).setBaseValue(value));
			living.m_21204_().m_22145_().clear();
		}
	}

	public void handleDisconnect(ClientboundDisconnectPacket packet) {
		this.connection.m_129507_(Component.m_237113_(packet.reason()));
	}

	public ClientLevel getLevel() {
		return this.level;
	}

	@Override
	public void onDisconnect(Component reason) {
		LOGGER.info("Client disconnected: {}", reason.getString());
		this.minecraft.execute(() -> {
			MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
			this.minecraft.clearLevel();
		});
	}

	@Override
	public Connection m_6198_() {
		return this.connection;
	}
}
