package com.bradero.KryptonHybrid.client.compat;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.bradero.KryptonHybrid.client.ui.Shapes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Thin GuiGraphics wrapper. Shapes and text either go straight through GuiGraphics or, while
 * batching, are appended to the shared builders of {@link UiBatch}.
 *
 * {@link #recorder(BufferBuilder)} creates a recording instance with its own PoseStack that
 * appends shapes into a caller-owned builder, used by {@link Shapes} to bake geometry into
 * vertex buffers.
 */
public final class KryptonGuiGraphics {
    /**
     * graphics is null on a recorder. Its text and scissor calls reach graphics directly and throw
     * NullPointerException, so a recorder supports only the shape paths.
     */
    private final GuiGraphics graphics;
    private final PoseStack poseStack;
    private final BufferBuilder recordTarget;
    private boolean batching;

    /** Instance over the given live graphics. */
    public KryptonGuiGraphics(GuiGraphics graphics) {
        this(graphics, graphics.m_280168_(), null);
    }

    private KryptonGuiGraphics(GuiGraphics graphics, PoseStack poseStack, BufferBuilder recordTarget) {
        this.graphics = graphics;
        this.poseStack = poseStack;
        this.recordTarget = recordTarget;
    }

    /** A standalone recorder appending shape geometry into {@code target}. */
    public static KryptonGuiGraphics recorder(BufferBuilder target) {
        return new KryptonGuiGraphics(null, new PoseStack(), target);
    }

    public PoseStack pose() {
        return poseStack;
    }

    public GuiGraphics graphics() {
        return graphics;
    }

    /**
     * Starts composing into the shared builders. Flushes the real graphics' pending batch first
     * so anything drawn before lands underneath what follows.
     */
    public void beginBatch() {
        // A recorder has no graphics to flush, so only the flag is set.
        if (graphics != null) {
            graphics.m_280262_();
        }
        batching = true;
    }

    /** Flushes appended shapes/text and stops batching. */
    public void endBatch() {
        flush();
        // flush must run before batching is cleared, since it does nothing when not batching.
        batching = false;
    }

    /** Flushes appended geometry now when batching. */
    public void flush() {
        if (batching) {
            UiBatch.flush();
        }
    }

    /**
     * Builder for shape geometry: the record target, the shared batch builder, or null when
     * shapes should be drawn directly through GuiGraphics. Callers report their vertices via
     * {@link #shapeVerticesAdded} so the flush can tell an empty batch from a real one.
     */
    public BufferBuilder shapeTarget() {
        if (recordTarget != null) {
            return recordTarget;
        }
        // A record target wins over batching, so a recorder never writes into the shared batch.
        return batching ? UiBatch.shapes() : null;
    }

    public void shapeVerticesAdded(int count) {
        // Vertices written to a record target belong to the caller's builder and are not counted
        // toward the shared flush.
        if (recordTarget == null && batching) {
            UiBatch.shapeVerticesAdded(count);
        }
    }

    /** Draws a pre-baked vertex buffer under the current pose. */
    public void drawCached(VertexBuffer buffer) {
        if (batching) {
            // UiBatch copies the matrix when the draw is deferred. Pose changes made after this
            // call do not move the deferred draw.
            UiBatch.deferCached(buffer, poseStack.m_85850_().m_252922_());
        } else {
            UiBatch.drawCachedNow(buffer, poseStack.m_85850_().m_252922_());
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Whenever output goes to a builder, rects are emitted as shape geometry instead of
        // through graphics.
        if (!batching && recordTarget == null) {
            graphics.m_280509_(x1, y1, x2, y2, color);
        } else {
            Shapes.rect(this, x1, y1, x2, y2, color);
        }
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (batching) {
            // Batched text is drawn at flush, after shapes and cached buffers, so it lands on top
            // of them.
            font.m_271703_(text, x, y, color, shadow, poseStack.m_85850_().m_252922_(),
                    UiBatch.text(), Font.DisplayMode.NORMAL, 0, 15728880);
        } else {
            graphics.m_280056_(font, text, x, y, color, shadow);
        }
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (batching) {
            font.m_272077_(text, x, y, color, shadow, poseStack.m_85850_().m_252922_(),
                    UiBatch.text(), Font.DisplayMode.NORMAL, 0, 15728880);
        } else {
            graphics.m_280614_(font, text, x, y, color, shadow);
        }
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        if (batching) {
            font.m_272191_(text, x, y, color, false, poseStack.m_85850_().m_252922_(),
                    UiBatch.text(), Font.DisplayMode.NORMAL, 0, 15728880);
        } else {
            graphics.m_280649_(font, text, x, y, color, false);
        }
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        // This uses integer halving. Text 41 wide centred at x 100 starts at 80. It is always
        // drawn with shadow.
        drawString(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /**
     * Scissor in GUI coordinates. Flushes first so batched geometry from outside the region
     * is drawn before the scissor changes.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Pending geometry is drawn under the current scissor before the region changes.
        flush();
        graphics.m_280588_(x1, y1, x2, y2);
    }

    public void disableScissor() {
        flush();
        graphics.m_280618_();
    }

    public int guiWidth() {
        // Reads the window size without touching graphics, so this also works on a recorder.
        return Minecraft.m_91087_().m_91268_().m_85445_();
    }

    public int guiHeight() {
        return Minecraft.m_91087_().m_91268_().m_85446_();
    }
}
