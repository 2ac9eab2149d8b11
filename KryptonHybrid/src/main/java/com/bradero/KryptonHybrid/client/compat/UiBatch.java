/*
 * Accumulates GUI geometry in static buffers shared by every caller and submits it in one pass.
 * Shape vertices go into one lazily begun stream with a caller-reported vertex count, cached
 * VertexBuffers are queued with a model-view matrix fixed at queue time, and text goes to one
 * builder per RenderType. flush submits shapes, then cached buffers, then text, whatever order the
 * calls came in.
 */
package com.bradero.KryptonHybrid.client.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * UI 顶点合批器。
 *
 * <p>单个 POSITION_COLOR 形状流攒所有形状几何，在 {@link #flush()} 一次性提交；
 * 延后的缓存缓冲同时绘制；文字按 RenderType 分桶（见 {@link TextBuffers}）。
 */
public final class UiBatch {
    private static final BufferBuilder SHAPES = new BufferBuilder(65536);
    private static final TextBuffers TEXT = new TextBuffers();
    private static final List<CachedDraw> CACHED = new ArrayList<>();
    /**
     * Sum of counts reported since the last flush; zero makes flush skip the upload.
     */
    private static int shapeVertices;

    /**
     * Holds the matrix computed at queue time, so a deferred draw uses the pose that was current
     * when it was queued, not the one at flush.
     */
    private record CachedDraw(VertexBuffer buffer, Matrix4f modelView) {
    }

    private UiBatch() {
    }

    /**
     * 形状顶点用的流（惰性开启、保持打开直到 flush）。
     */
    static BufferBuilder shapes() {
        // Begun in TRIANGLES mode on first use after a flush; later calls return the same open
        // stream, so many shapes share one upload.
        if (!SHAPES.m_85732_()) {
            SHAPES.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        }
        return SHAPES;
    }

    static void shapeVerticesAdded(int count) {
        shapeVertices += count;
    }

    /** 文字写走的 MultiBufferSource。 */
    static MultiBufferSource text() {
        return TEXT;
    }

    static void deferCached(VertexBuffer buffer, Matrix4f pose) {
        CACHED.add(new CachedDraw(buffer, modelView(pose)));
    }


    /** 提交攒下的形状、缓存缓冲与文字。 */
    static void flush() {
        if (SHAPES.m_85732_()) {
            BufferBuilder.RenderedBuffer rendered = SHAPES.m_231175_();
            // A stream that was begun but got no reported vertices is passed to m_231200_ instead
            // of being uploaded, so no empty draw is issued.
            if (shapeVertices > 0) {
                beginShapeState();
                BufferUploader.m_231202_(rendered);
                endShapeState();
            } else {
                rendered.m_231200_();
            }
        }

        // Reset unconditionally so counts reported without an open stream do not carry into the
        // next batch.
        shapeVertices = 0;

        if (!CACHED.isEmpty()) {
            // One state setup covers every queued buffer, and m_85931_ runs once after the loop
            // rather than per buffer.
            beginShapeState();
            for (CachedDraw draw : CACHED) {
                drawBuffer(draw.buffer(), draw.modelView());
            }
            VertexBuffer.m_85931_();
            endShapeState();
            CACHED.clear();
        }
        TEXT.draw();
    }

    static void drawCachedNow(VertexBuffer buffer, Matrix4f pose) {
        beginShapeState();
        drawBuffer(buffer, modelView(pose));
        VertexBuffer.m_85931_();
        endShapeState();
    }


    // ---------------------------------------------------------------------------------------
    // 形状绘制的渲染状态
    // ---------------------------------------------------------------------------------------

    public static void beginShapeState() {
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();
        RenderSystem.m_69472_();
        RenderSystem.m_69464_();
        // 形状走着色器系统的 POSITION_COLOR 程序
        RenderSystem.m_157427_(GameRenderer::m_172811_);
    }

    public static void endShapeState() {
        RenderSystem.m_69481_();
        RenderSystem.m_69493_();
        RenderSystem.m_69461_();
    }

    private static void drawBuffer(VertexBuffer buffer, Matrix4f modelView) {
        buffer.m_85921_();
        buffer.m_166867_(modelView, RenderSystem.m_157192_(), GameRenderer.m_172811_());
    }

    private static Matrix4f modelView(Matrix4f pose) {
        // Composes RenderSystem's m_157190_ matrix, taken via m_27658_, with the caller's pose, so
        // the global model-view at call time is part of the result.
        Matrix4f modelView = RenderSystem.m_157190_().m_27658_();
        modelView.m_27644_(pose);
        return modelView;
    }

    /** 文字专用 MultiBufferSource。 */
    private static final class TextBuffers implements MultiBufferSource {
        /**
         * pool keeps one builder per RenderType across flushes for reuse, while active holds only
         * builders begun since the last draw, in first-request order.
         */
        private final Map<RenderType, BufferBuilder> pool = new HashMap<>();
        private final Map<RenderType, BufferBuilder> active = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // A type already active returns its open builder, so successive glyphs of that type
            // append to one buffer.
            BufferBuilder buffer = active.get(type);
            if (buffer == null) {
                // Capacity is m_110507_ of the type, but never below 256.
                buffer = pool.computeIfAbsent(type, t -> new BufferBuilder(Math.max(256, t.m_110507_())));
                buffer.m_166779_(type.m_173186_(), type.m_110508_());
                active.put(type, buffer);
            }
            return buffer;
        }

        void draw() {
            for (Map.Entry<RenderType, BufferBuilder> entry : active.entrySet()) {
                entry.getKey().m_110412_(entry.getValue(), 0, 0, 0);
            }
            // Clearing active makes the next request for a type begin its pooled builder again;
            // pool itself is never cleared.
            active.clear();
        }
    }

}
