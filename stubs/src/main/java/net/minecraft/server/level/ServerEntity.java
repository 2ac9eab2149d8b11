// Stand-in for Minecraft 1.19.2's ServerEntity (test host; not the game's code).
package net.minecraft.server.level;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** Sends one entity's changes to the players tracking it, each tick of its update interval. */
public class ServerEntity {
	private final ServerLevel level;
	private final Entity entity;
	private final int updateInterval;
	private final boolean trackDelta;
	private final Consumer<Packet<?>> broadcast;
	private long xp;
	private long yp;
	private long zp;
	private int yRotp;
	private int xRotp;
	private int yHeadRotp;
	private double[] ap = new double[3];
	private int tickCount;

	public ServerEntity(ServerLevel level, Entity entity, int updateInterval, boolean trackDelta, Consumer<Packet<?>> broadcast) {
		this.level = level;
		this.entity = entity;
		this.updateInterval = updateInterval;
		this.trackDelta = trackDelta;
		this.broadcast = broadcast;
		this.xp = encode(entity.getX());
		this.yp = encode(entity.getY());
		this.zp = encode(entity.getZ());
		this.yRotp = angle(entity.getYRot());
		this.xRotp = angle(entity.getXRot());
		this.yHeadRotp = angle(entity.getYHeadRot());
	}

	private static long encode(double value) {
		return Math.round(value * 4096.0);
	}

	private static int angle(float degrees) {
		return (int) Math.floor(degrees * 256.0F / 360.0F);
	}

	public void sendChanges() {
		// Only the tick count gates sending; the game also sends off-interval when the entity has
		// an impulse or dirty data.
		if (this.tickCount++ % this.updateInterval != 0) {
			return;
		}
		int id = this.entity.m_19879_();
		long x = encode(this.entity.getX());
		long y = encode(this.entity.getY());
		long z = encode(this.entity.getZ());
		int yRot = angle(this.entity.getYRot());
		int xRot = angle(this.entity.getXRot());
		boolean moved = x != this.xp || y != this.yp || z != this.zp;
		boolean rotated = yRot != this.yRotp || xRot != this.xRotp;
		long dx = x - this.xp;
		long dy = y - this.yp;
		long dz = z - this.zp;
		if (moved && (Math.abs(dx) > Short.MAX_VALUE || Math.abs(dy) > Short.MAX_VALUE || Math.abs(dz) > Short.MAX_VALUE)) {
			this.broadcast.accept(new ClientboundTeleportEntityPacket(this.entity));
		} else if (moved && rotated) {
			this.broadcast.accept(new ClientboundMoveEntityPacket.PosRot(id, (short) dx, (short) dy, (short) dz, (byte) yRot, (byte) xRot));
		} else if (moved) {
			this.broadcast.accept(new ClientboundMoveEntityPacket.Pos(id, (short) dx, (short) dy, (short) dz));
		} else if (rotated) {
			this.broadcast.accept(new ClientboundMoveEntityPacket.Rot(id, (byte) yRot, (byte) xRot));
		}
		this.xp = x;
		this.yp = y;
		this.zp = z;
		this.yRotp = yRot;
		this.xRotp = xRot;
		int yHeadRot = angle(this.entity.getYHeadRot());
		if (yHeadRot != this.yHeadRotp) {
			this.broadcast.accept(new ClientboundRotateHeadPacket(this.entity, (byte) yHeadRot));
			this.yHeadRotp = yHeadRot;
		}
		double[] motion = this.entity.getDeltaMovement();
		// Any change sends motion here; the game sends it only when the squared change exceeds
		// 1.0E-7 or the motion has dropped to zero.
		if (this.trackDelta && !Arrays.equals(motion, this.ap)) {
			this.ap = motion;
			this.broadcast.accept(new ClientboundSetEntityMotionPacket(id, motion[0], motion[1], motion[2]));
		}
		sendDirtyEntityData();
	}

	private void sendDirtyEntityData() {
		SynchedEntityData entityData = this.entity.m_20088_();
		if (entityData.m_135352_()) {
			broadcastAndSend(new ClientboundSetEntityDataPacket(this.entity.m_19879_(), entityData.m_135378_()));
		}
		if (this.entity instanceof LivingEntity livingEntity) {
			Set<AttributeInstance> dirty = livingEntity.m_21204_().m_22145_();
			if (!dirty.isEmpty()) {
				broadcastAndSend(new ClientboundUpdateAttributesPacket(this.entity.m_19879_(), dirty));
			}
			dirty.clear();
		}
	}

	private void broadcastAndSend(Packet<?> packet) {
		this.broadcast.accept(packet);
		if (this.entity instanceof ServerPlayer player) {
			player.f_8906_.m_9829_(packet);
		}
	}

	/** Everything a player needs to see the entity appear. */
	public void sendPairingData(Consumer<Packet<?>> sender) {
		sender.accept(new ClientboundAddEntityPacket(this.entity));
		// No attributes, equipment, passengers or leash are sent, unlike the game's pairing data
		// for entities that have them.
		sender.accept(new ClientboundSetEntityDataPacket(this.entity.m_19879_(), this.entity.m_20088_().getAll()));
		double[] motion = this.entity.getDeltaMovement();
		if (this.trackDelta) {
			sender.accept(new ClientboundSetEntityMotionPacket(this.entity.m_19879_(), motion[0], motion[1], motion[2]));
		}
	}

	public void addPairing(ServerPlayer player) {
		// The entity's startSeenByPlayer callback is not called, unlike the game.
		sendPairingData(player.f_8906_::m_9829_);
	}

	public void removePairing(ServerPlayer player) {
		// The entity's stopSeenByPlayer callback, which the game calls first, is skipped.
		player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(this.entity.m_19879_()));
	}
}
