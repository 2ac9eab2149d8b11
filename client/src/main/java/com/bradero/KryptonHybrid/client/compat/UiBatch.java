package com.bradero.KryptonHybrid.client.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * Batching core for UI drawing: collects shape geometry, deferred cached buffers and text
 * draws and emits them in a few draw calls instead of one per rect/glyph.
 */
public final class UiBatch {
    private record CachedDraw(VertexBuffer buffer, Matrix4f modelView) {
    }

    /**
     * Static and unsynchronized, shared by every batching KryptonGuiGraphics. The 65536 is only an
     * initial capacity.
     */
    private static final BufferBuilder SHAPES = new BufferBuilder(65536);
    private static final TextBuffers TEXT = new TextBuffers();
    private static final List<CachedDraw> CACHED = new ArrayList<>();
    private static int shapeVertices;

    private UiBatch() {
    }

    /** Returns the shared shape builder, starting a triangle batch if none is running. */
    static BufferBuilder shapes() {
        // A batch is begun only if none is running, so successive shapes append as triangles in
        // this one vertex format.
        if (!SHAPES.m_85732_()) {
            SHAPES.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        }
        return SHAPES;
    }

    static void shapeVerticesAdded(int count) {
        shapeVertices += count;
    }

    /** The shared text source; batches by RenderType. */
    static MultiBufferSource text() {
        return TEXT;
    }

    static void deferCached(VertexBuffer buffer, Matrix4f pose) {
        CACHED.add(new CachedDraw(buffer, modelView(pose)));
    }

    /**
     * Draws and clears everything pending, in this order: shapes, cached buffers, text.
     * Safe to call eagerly; nothing is drawn when nothing is pending.
     */
    static void flush() {
        if (SHAPES.m_85732_()) {
            // The builder is ended even when nothing was written, so the next shapes() call starts
            // a fresh batch.
            BufferBuilder.RenderedBuffer rendered = SHAPES.m_231175_();
            // The counter, not the builder, decides whether a draw happens. A begun batch with no
            // reported vertices is released without uploading.
            if (shapeVertices > 0) {
                beginShapeState();
                BufferUploader.m_231202_(rendered);
                endShapeState();
            } else {
                rendered.m_231200_();
            }
        }
        // Reset on every flush, even when no batch was running.
        shapeVertices = 0;
        if (!CACHED.isEmpty()) {
            beginShapeState();
            for (CachedDraw draw : CACHED) {
                drawBuffer(draw.buffer(), draw.modelView());
            }
            // Called once after the whole loop rather than after each buffer.
            VertexBuffer.m_85931_();
            endShapeState();
            CACHED.clear();
        }
        // Text is drawn last so it sits over shapes and cached buffers.
        TEXT.draw();
    }

    /** Draws a cached buffer immediately. */
    static void drawCachedNow(VertexBuffer buffer, Matrix4f pose) {
        beginShapeState();
        drawBuffer(buffer, modelView(pose));
        VertexBuffer.m_85931_();
        endShapeState();
    }

    public static void beginShapeState() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so shapes draw whatever their winding. endShapeState then enables cull
        // and disables blend regardless of the state before.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
    }

    public static void endShapeState() {
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void drawBuffer(VertexBuffer buffer, Matrix4f modelView) {
        buffer.m_85921_();
        buffer.m_253207_(modelView, RenderSystem.getProjectionMatrix(), GameRenderer.m_172811_());
    }

    private static Matrix4f modelView(Matrix4f pose) {
        // A copy is taken so the global model-view is left unchanged and a deferred draw keeps the
        // value from the moment it was queued.
        return new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose);
    }

    /**
     * Batches font draws by their RenderType, reusing one builder per type across frames.
     * Builders are drawn in the order their types were first used.
     */
    private static final class TextBuffers implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pool = new HashMap<>();
        // Insertion-ordered so types are drawn in first-use order.
        private final Map<RenderType, BufferBuilder> active = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder buffer = active.get(type);
            if (buffer == null) {
                // Builders are created at least 256 in size and stay in the pool across frames.
                buffer = pool.computeIfAbsent(type, t -> new BufferBuilder(Math.max(256, t.m_110507_())));
                buffer.m_166779_(type.m_173186_(), type.m_110508_());
                active.put(type, buffer);
            }
            return buffer;
        }

        void draw() {
            for (Map.Entry<RenderType, BufferBuilder> entry : active.entrySet()) {
                entry.getKey().m_276775_(entry.getValue(), RenderSystem.getVertexSorting());
            }
            // Only the active set is cleared. The pooled builders are reused by the next frame.
            active.clear();
        }
    }
}
