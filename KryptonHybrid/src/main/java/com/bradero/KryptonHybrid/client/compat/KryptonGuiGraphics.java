/*
 * Routes GUI drawing either to immediate per-call rendering or into UiBatch's shared buffers,
 * chosen by the batching flag and any record target. Between beginBatch and endBatch, fills, text
 * and cached VertexBuffers are queued in UiBatch and submitted together on flush or endBatch. A
 * recorder instead sends fill's shape vertices into its own target buffer, whether batching or
 * not.
 */
package com.bradero.KryptonHybrid.client.compat;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.bradero.KryptonHybrid.client.ui.Shapes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 兼容批量绘制的 GuiGraphics 侧车。
 *
 * <p>不继承任何类：持有一个 {@link PoseStack}，把填充、文字、缓存缓冲与裁剪的绘制收口到一处。
 *
 * <p>批量规则（由 {@link UiBatch} 执行）：
 * <ul>
 *   <li>{@link #fill} 与其它形状把顶点攒进一个共享的 POSITION_COLOR 流，一次提交；</li>
 *   <li>{@link #drawString} 把字形写进按 RenderType 分桶的缓冲，一次提交。</li>
 * </ul>
 *
 * 生命周期：{@link #beginBatch()} → 若干绘制调用 → {@link #endBatch()}。
 * 未调用 {@code beginBatch} 时每个调用各自提交。
 */
public final class KryptonGuiGraphics {

    private final PoseStack poseStack;
    //record mode target
    private final BufferBuilder recordTarget;
    /**
     * False until beginBatch; while false, each call renders on its own and shapeTarget returns
     * null unless a record target exists.
     */
    private boolean batching;

    public KryptonGuiGraphics(PoseStack poseStack) {
        this(poseStack, null);
    }

    private KryptonGuiGraphics(PoseStack poseStack, BufferBuilder recordTarget) {
        this.poseStack = poseStack;
        this.recordTarget = recordTarget;
    }

    // 录制式：形状顶点写进给定的缓冲
    public static KryptonGuiGraphics recorder(BufferBuilder target) {
        // A recorder gets its own fresh PoseStack, and its vertex counts are never reported to
        // UiBatch, so submitting the target is left to the caller.
        return new KryptonGuiGraphics(new PoseStack(), target);
    }

    public PoseStack pose() {
        return poseStack;
    }

    public void beginBatch() {
        batching = true;
    }

    public void endBatch() {
        // Flush runs while batching is still true because flush does nothing once the flag is
        // cleared; reversing these two lines would leave queued geometry unsubmitted.
        flush();
        batching = false;
    }

    public void flush() {
        if (batching) {
            UiBatch.flush();
        }
    }

    /** 供 Shapes 取写顶点的形状流；未批量（且无 recorder）时为 null。 */
    public BufferBuilder shapeTarget() {
        // A record target takes precedence over batching.
        if (recordTarget != null) {
            return recordTarget;
        }
        // 批量模式写进共享的 UiBatch.shapes()
        return batching ? UiBatch.shapes() : null;
    }

    /** 告诉 UiBatch 本次形状写入了多少顶点。 */
    public void shapeVerticesAdded(int count) {
        // UiBatch.flush uploads its shared stream only when the reported total is positive, so
        // vertices written to a record target must not be counted there.
        if (recordTarget == null && batching) {
            UiBatch.shapeVerticesAdded(count);
        }
    }

    /** 绘制一个已存 VertexBuffer；批量时延后到 flush，否则立即绘制。 */
    public void drawCached(VertexBuffer buffer) {
        if (batching) {
            UiBatch.deferCached(buffer, poseStack.m_85850_().m_85861_());
        } else {
            UiBatch.drawCachedNow(buffer, poseStack.m_85850_().m_85861_());
        }
    }

    /** 填充矩形；批量或录制时走 Shapes，否则立即绘制。 */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // With a recorder the rectangle goes through Shapes even outside a batch, since
        // shapeTarget then returns the record target.
        if (batching || recordTarget != null) {
            Shapes.rect(this, minX, minY, maxX, maxY, color);
        } else {
            GuiComponent.m_93172_(poseStack, minX, minY, maxX, maxY, color);
        }
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (batching) {
            // Batched text gets the pose's current top matrix and UiBatch.text() as buffer source,
            // so glyphs collect per RenderType until flush.
            font.m_92811_(text, x, y, color, shadow, poseStack.m_85850_().m_85861_(),
                    UiBatch.text(), false, 0, 0xF000F0);
        } else if (shadow) {
            font.m_92750_(poseStack, text, x, y, color);
        } else {
            font.m_92883_(poseStack, text, x, y, color);
        }
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (batching) {
            font.m_92841_(text, x, y, color, shadow, poseStack.m_85850_().m_85861_(),
                    UiBatch.text(), false, 0, 0xF000F0);
        } else if (shadow) {
            font.m_92763_(poseStack, text, x, y, color);
        } else {
            font.m_92889_(poseStack, text, x, y, color);
        }
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        if (batching) {
            font.m_92733_(text, x, y, color, false, poseStack.m_85850_().m_85861_(),
                    UiBatch.text(), false, 0, 0xF000F0);
        } else {
            font.m_92877_(poseStack, text, x, y, color);
        }
    }

    /** 水平居中文本（带阴影）。 */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        // Subtracts half the m_92895_ width with integer division, e.g. x 100 and width 31 start
        // the text at 85; the text is always shadowed.
        drawString(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** 裁剪矩形；批量中先刷出再生效。 */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        // Clip state applies when geometry is submitted, so anything queued before this point is
        // flushed under the old clip; the batch itself stays open.
        flush();
        GuiComponent.m_239260_(minX, minY, maxX, maxY);
    }

    public void disableScissor() {
        flush();
        GuiComponent.m_240060_();
    }

    public int guiWidth() {
        return Minecraft.m_91087_().m_91268_().m_85445_();
    }

    public int guiHeight() {
        return Minecraft.m_91087_().m_91268_().m_85446_();
    }
}
