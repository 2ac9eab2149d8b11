package com.bradero.KryptonHybrid.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.bradero.KryptonHybrid.client.compat.KryptonGuiGraphics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Retained-geometry cache for triangle primitives (shapes, charts), keyed by slot name.
 * {@link #draw} records geometry into a cached {@link VertexBuffer} and reuses it,
 * rebuilding only when the caller's {@code key} changes.
 *
 * <p><b>Render-thread only.</b> One cached buffer per slot; callers must {@link #release}
 * their slots once the surface using them is gone.
 */
public final class GeometryCache {
    /** One cached buffer plus the key it was built from. */
    private static final class Entry {
        private Object key;
        private VertexBuffer buffer;
        private boolean empty;
    }

    private static final Map<String, Entry> ENTRIES = new HashMap<>();
    /** Reused recording sink shared by every rebuild. */
    private static final BufferBuilder RECORD = new BufferBuilder(32768);

    private GeometryCache() {}

    /**
     * Draws {@code build}'s triangle geometry (recorded through a recorder graphics) as
     * slot {@code slot}'s retained buffer. {@code key} must capture everything that shapes
     * the geometry: unchanged key = cached buffer drawn again; changed = rebuilt once.
     */
    public static void draw(KryptonGuiGraphics g, String slot, Object key, Consumer<KryptonGuiGraphics> build) {
        // A slot is created on first use and lives until release() matches its name.
        Entry entry = ENTRIES.computeIfAbsent(slot, unused -> new Entry());
        // Matching is by equals(), so a freshly built record key with the same components reuses
        // the buffer. A null key throws here.
        if (!key.equals(entry.key)) {
            RECORD.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            build.accept(KryptonGuiGraphics.recorder(RECORD));
            BufferBuilder.RenderedBuffer rendered = RECORD.m_231175_();
            entry.key = key;
            // On an empty rebuild the old buffer is kept but skipped, because the new key now
            // claims nothing to draw.
            entry.empty = rendered.m_231199_(); // nothing recorded: draw nothing
            if (entry.empty) {
                rendered.m_231200_();
            } else {
                // One VertexBuffer per slot is allocated once and refilled on later rebuilds.
                if (entry.buffer == null) entry.buffer = new VertexBuffer();
                entry.buffer.m_85921_();
                entry.buffer.m_231221_(rendered);
                VertexBuffer.m_85931_();
            }
        }
        if (!entry.empty) g.drawCached(entry.buffer);
    }

    /**
     * Closes and forgets every slot whose name starts with {@code prefix}.
     * Runs on the render thread; calls from other threads are deferred to it.
     */
    public static void release(String prefix) {
        // Buffers must be closed on the render thread: defer when called from elsewhere.
        if (!RenderSystem.m_69586_()) {
            RenderSystem.m_69879_(() -> release(prefix));
            return;
        }
        // Removal goes through the iterator so the map can shrink while it is being walked.
        for (Iterator<Map.Entry<String, Entry>> it = ENTRIES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Entry> entry = it.next();
            if (entry.getKey().startsWith(prefix)) {
                // Slots that only ever recorded nothing have no buffer to close.
                if (entry.getValue().buffer != null) entry.getValue().buffer.close();
                it.remove();
            }
        }
    }

}
