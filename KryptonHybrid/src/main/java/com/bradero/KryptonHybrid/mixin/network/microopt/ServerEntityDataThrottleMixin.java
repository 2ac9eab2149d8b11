package com.bradero.KryptonHybrid.mixin.network.microopt;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces {@link ServerEntity#sendDirtyEntityData()} with a broadcast
 * gated on the serialised bytes of each dirty entry.
 *
 * <p>Each dirty {@link SynchedEntityData} entry is serialised into a
 * scratch {@link FriendlyByteBuf} via {@link SynchedEntityData#m_135358_},
 * compared against the bytes last broadcast for the same slot id, and only
 * entries that actually differ are sent. Dirty attributes are sent and
 * cleared as before.</p>
 */
@Mixin(ServerEntity.class)
public abstract class ServerEntityDataThrottleMixin {

    /**
     * One buffer per thread, reused across calls and entries instead of allocating for each
     * serialisation.
     */
    @Unique private static final ThreadLocal<FriendlyByteBuf> krypton$SCRATCH =
            ThreadLocal.withInitial(() -> new FriendlyByteBuf(Unpooled.buffer(256)));

    /**
     * Per-entity snapshot of the last-broadcast serialised value for each
     * slot id. Lazily allocated on first use.
     */
    @Unique private Int2ObjectOpenHashMap<byte[]> krypton$lastBroadcastSnapshots;

    @Accessor("entity")
    abstract Entity krypton$getEntity();

    @Invoker("broadcastAndSend")
    abstract void krypton$broadcastAndSend(Packet<?> packet);

    /**
     * Skips dirty entries whose value did not change since the last
     * broadcast.
     */
    @Inject(method = "sendDirtyEntityData", at = @At("HEAD"), cancellable = true)
    private void krypton$throttledSendDirtyEntityData(final CallbackInfo ci) {
        // Cancelled at the head, so the vanilla body never runs and this method must also handle
        // the attributes.
        ci.cancel();
        Entity entity = this.krypton$getEntity();
        SynchedEntityData entityData = entity.m_20088_();
        if (entityData.m_135352_()) {
            List<SynchedEntityData.DataItem<?>> dirty = entityData.m_135378_();
            if (dirty != null) {
                List<SynchedEntityData.DataItem<?>> changed = this.krypton$filterUnchanged(dirty);
                if (!changed.isEmpty()) {
                    this.krypton$broadcastAndSend(
                            krypton$createSetEntityDataPacket(entity.m_19879_(), changed));
                }
            }
        }

        if (entity instanceof LivingEntity livingEntity) {
            Set<AttributeInstance> dirtyAttributes = livingEntity.m_21204_().m_22145_();
            if (!dirtyAttributes.isEmpty()) {
                this.krypton$broadcastAndSend(
                        new ClientboundUpdateAttributesPacket(entity.m_19879_(), dirtyAttributes));
            }
            // The attribute set is cleared even when empty, as each call consumes all pending
            // attribute changes.
            dirtyAttributes.clear();
        }
    }

    /**
     * Returns the subset of {@code dirtyEntries} whose serialised value
     * differs from the snapshot held for the slot's {@code id}, and
     * updates the snapshot to reflect what is about to be broadcast.
     */
    @Unique
    private List<SynchedEntityData.DataItem<?>> krypton$filterUnchanged(
            final List<SynchedEntityData.DataItem<?>> dirtyEntries) {
        Int2ObjectOpenHashMap<byte[]> snapshots = this.krypton$lastBroadcastSnapshots;
        if (snapshots == null) {
            snapshots = new Int2ObjectOpenHashMap<>();
            this.krypton$lastBroadcastSnapshots = snapshots;
        }
        FriendlyByteBuf scratch = krypton$SCRATCH.get();
        List<SynchedEntityData.DataItem<?>> out = new ArrayList<>(dirtyEntries.size());
        for (SynchedEntityData.DataItem<?> entry : dirtyEntries) {
            int id = entry.m_135396_().m_135015_();
            // clear resets both indices to 0, so each entry is written from index 0 and can be
            // compared by absolute index.
            scratch.clear();
            // Serialises one entry alone, so the bytes stand for that slot only.
            SynchedEntityData.m_135358_(List.of(entry), scratch);
            int size = scratch.readableBytes();
            byte[] last = snapshots.get(id);
            // A slot with no snapshot is always sent; otherwise it is sent only if length or any
            // byte differs.
            if (last == null || !krypton$sameBytes(last, scratch, size)) {
                // The bytes must be copied out now, because the scratch buffer is cleared for the
                // next entry.
                byte[] copy = new byte[size];
                scratch.getBytes(0, copy);
                // The snapshot records what is about to be sent, before the packet is built.
                snapshots.put(id, copy);
                out.add(entry);
            }
        }
        return out;
    }

    @Unique
    private static boolean krypton$sameBytes(final byte[] a, final FriendlyByteBuf b, final int len) {
        // Different lengths cannot match, and the check keeps the byte loop within both arrays.
        if (a.length != len) return false;
        for (int i = 0; i < len; i++) {
            if (a[i] != b.getByte(i)) return false;
        }
        return true;
    }

    @Unique
    private static ClientboundSetEntityDataPacket krypton$createSetEntityDataPacket(
            final int entityId, final List<SynchedEntityData.DataItem<?>> entries) {
        // Build the packet from a buffer holding only the entity id and an
        // empty item list, then swap in the given entries.
        FriendlyByteBuf buf = krypton$SCRATCH.get();
        // The scratch buffer is reused here; filterUnchanged has already copied everything it
        // needs out of it.
        buf.clear();
        buf.m_130130_(entityId);
        // A null list serialises to an empty item list, so the constructor reads no entries.
        SynchedEntityData.m_135358_(null, buf);
        // The constructor reads the entity id and the empty list from the buffer; the filtered
        // entries are set right after.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(buf);
        ((ClientboundSetEntityDataPacketAccessor) packet).krypton$setPackedItems(entries);
        return packet;
    }
}
