// Stand-in for Minecraft 1.19.2's Entity (test host; not the game's code).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.SectionPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;

/** An entity with a position, rotation, motion and synched data; its level keeps it in the section it stands in. */
public abstract class Entity implements EntityAccess {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	/**
	 * This stub uses a plain string, while the game uses an optional Component. It also defines
	 * only ids 2 and 4, while the game defines more.
	 */
	public static final EntityDataAccessor<String> DATA_CUSTOM_NAME = new EntityDataAccessor<>(2, EntityDataSerializer.STRING);
	public static final EntityDataAccessor<Boolean> DATA_SILENT = new EntityDataAccessor<>(4, EntityDataSerializer.BOOLEAN);
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	protected Level level;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private float yHeadRot;
	private double xa;
	private double ya;
	private double za;
	protected final SynchedEntityData entityData = new SynchedEntityData();

	protected Entity(Level level) {
		this.level = level;
		this.entityData.define(DATA_CUSTOM_NAME, "");
		this.entityData.define(DATA_SILENT, false);
	}

	/** getId */
	@Override
	public int m_19879_() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** getUUID */
	public UUID m_20148_() {
		return this.uuid;
	}

	/** getEntityData */
	public SynchedEntityData m_20088_() {
		return this.entityData;
	}

	public Level getLevel() {
		return this.level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	/** Moves the entity; its level moves it to another section when it crosses one. */
	public void setPos(double x, double y, double z) {
		long from = sectionKey();
		this.x = x;
		this.y = y;
		this.z = z;
		long to = sectionKey();
		if (from != to && this.level != null) {
			this.level.entityMoved(this, from, to);
		}
	}

	public long sectionKey() {
		return SectionPos.of(this.x, this.y, this.z).asLong();
	}

	public ChunkPos chunkPosition() {
		return new ChunkPos((int) Math.floor(this.x) >> 4, (int) Math.floor(this.z) >> 4);
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public void setRot(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public float getYRot() {
		return this.yRot;
	}

	public float getXRot() {
		return this.xRot;
	}

	public float getYHeadRot() {
		return this.yHeadRot;
	}

	public void setYHeadRot(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	public void setDeltaMovement(double xa, double ya, double za) {
		this.xa = xa;
		this.ya = ya;
		this.za = za;
	}

	public double[] getDeltaMovement() {
		// Gives a new array on each call, while the game returns a Vec3.
		return new double[] {this.xa, this.ya, this.za};
	}

	/** hasPermissions */
	public boolean m_20310_(int level) {
		return false;
	}
}
