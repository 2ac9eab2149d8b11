// Stand-in for Minecraft 1.19.2's ChunkMap (test host; not the game's code).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.apache.commons.lang3.mutable.MutableObject;

/** Which players see which chunks, and the trackers that send entities to the players that see them. */
public class ChunkMap implements ChunkHolder.PlayerProvider {
	private final ServerLevel level;
	private final Int2ObjectMap<TrackedEntity> entityMap = new Int2ObjectOpenHashMap<>();
	private final List<ServerPlayer> players = new ArrayList<>();

	public ChunkMap(ServerLevel level) {
		this.level = level;
	}

	private int viewDistance() {
		// Read from the player list on each call; the game's ChunkMap keeps its own view distance,
		// changed through setViewDistance.
		return this.level.getServer().m_6846_().m_11312_();
	}

	@Override
	public List<ServerPlayer> m_183262_(ChunkPos pos, boolean boundaryOnly) {
		List<ServerPlayer> seeing = new ArrayList<>();
		for (ServerPlayer player : this.players) {
			int distance = player.chunkPosition().getChessboardDistance(pos);
			if (boundaryOnly ? distance == viewDistance() : distance <= viewDistance()) {
				seeing.add(player);
			}
		}
		return seeing;
	}

	/** A player joins the level: it is sent every chunk in view, with the entities in each. */
	public void addPlayer(ServerPlayer player) {
		this.players.add(player);
		ChunkPos center = player.chunkPosition();
		int view = viewDistance();
		for (int x = center.f_45578_ - view; x <= center.f_45578_ + view; x++) {
			for (int z = center.f_45579_ - view; z <= center.f_45579_ + view; z++) {
				playerLoadedChunk(player, new MutableObject<>(), this.level.getChunkSource().getChunk(x, z));
			}
		}
	}

	public void removePlayer(ServerPlayer player) {
		this.players.remove(player);
		for (TrackedEntity tracked : this.entityMap.values()) {
			tracked.removePlayer(player);
		}
	}

	/** A player moved: chunks that came into view are sent, chunks that left it are forgotten. */
	public void move(ServerPlayer player, ChunkPos from) {
		ChunkPos to = player.chunkPosition();
		int view = viewDistance();
		for (int x = Math.min(from.f_45578_, to.f_45578_) - view; x <= Math.max(from.f_45578_, to.f_45578_) + view; x++) {
			for (int z = Math.min(from.f_45579_, to.f_45579_) - view; z <= Math.max(from.f_45579_, to.f_45579_) + view; z++) {
				ChunkPos pos = new ChunkPos(x, z);
				boolean was = from.getChessboardDistance(pos) <= view;
				boolean now = to.getChessboardDistance(pos) <= view;
				if (now && !was) {
					playerLoadedChunk(player, new MutableObject<>(), this.level.getChunkSource().getChunk(x, z));
				} else if (was && !now) {
					player.untrackChunk(pos);
				}
			}
		}
	}

	private void playerLoadedChunk(ServerPlayer player, MutableObject<ClientboundLevelChunkWithLightPacket> packet, LevelChunk levelChunk) {
		if (packet.getValue() == null) {
			packet.setValue(new ClientboundLevelChunkWithLightPacket(levelChunk));
		}
		player.trackChunk(levelChunk.m_7697_(), packet.getValue());
		for (TrackedEntity tracked : this.entityMap.values()) {
			Entity entity = tracked.entity;
			if (entity != player && entity.chunkPosition().equals(levelChunk.m_7697_())) {
				tracked.updatePlayer(player);
			}
		}
	}

	public void addEntity(Entity entity) {
		if (this.entityMap.containsKey(entity.m_19879_())) {
			// An entity that is already tracked is ignored here, where the game throws
			// IllegalStateException.
			return;
		}
		TrackedEntity tracked = new TrackedEntity(entity);
		this.entityMap.put(entity.m_19879_(), tracked);
		tracked.updatePlayers(this.players);
	}

	public void removeEntity(Entity entity) {
		TrackedEntity tracked = this.entityMap.remove(entity.m_19879_());
		if (tracked != null) {
			for (ServerPlayerConnection connection : List.copyOf(tracked.seenBy)) {
				tracked.serverEntity.removePairing(connection.m_142253_());
			}
		}
	}

	public void tick() {
		for (TrackedEntity tracked : this.entityMap.values()) {
			tracked.updatePlayers(this.players);
			tracked.serverEntity.sendChanges();
		}
	}

	public class TrackedEntity {
		final ServerEntity serverEntity;
		final Entity entity;
		final Set<ServerPlayerConnection> seenBy = new HashSet<>();

		TrackedEntity(Entity entity) {
			this.entity = entity;
			// Every entity gets update interval 1 and motion tracking here; the game takes both
			// from the entity's type.
			this.serverEntity = new ServerEntity(level, entity, 1, true, this::broadcast);
		}

		public void broadcast(Packet<?> packet) {
			for (ServerPlayerConnection connection : this.seenBy) {
				connection.m_9829_(packet);
			}
		}

		public void removePlayer(ServerPlayer player) {
			if (this.seenBy.remove(player.f_8906_)) {
				this.serverEntity.removePairing(player);
			}
		}

		public void updatePlayer(ServerPlayer player) {
			if (player == this.entity) {
				return;
			}
			// The view distance alone decides for every entity; the game also limits it by the
			// entity type's tracking range.
			boolean inView = player.chunkPosition().getChessboardDistance(this.entity.chunkPosition()) <= viewDistance();
			if (inView) {
				if (this.seenBy.add(player.f_8906_)) {
					this.serverEntity.addPairing(player);
				}
			} else {
				removePlayer(player);
			}
		}

		public void updatePlayers(List<ServerPlayer> players) {
			for (ServerPlayer player : players) {
				updatePlayer(player);
			}
		}
	}
}
