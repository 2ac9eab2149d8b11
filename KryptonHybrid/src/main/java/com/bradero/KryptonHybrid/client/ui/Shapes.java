package com.bradero.KryptonHybrid.client.ui;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;
import com.bradero.KryptonHybrid.client.compat.KryptonGuiGraphics;
import com.bradero.KryptonHybrid.client.compat.UiBatch;

import net.minecraft.client.Minecraft;

/**
 * CPU anti-aliased 2D primitives, emitted as POSITION_COLOR triangles.
 *
 * <p>When the graphics offers a shape target, geometry goes into that shared buffer;
 * otherwise it is built in the {@link Tesselator} buffer and uploaded immediately.
 *
 * <p>AA is a fade band of one physical pixel around each edge, drawn as quads from the
 * shape color to transparent. Pixel width is measured in GUI units so stroke weight is
 * GUI-scale invariant. Corner arcs use cached unit-circle tables, so no trig per call.
 */
public final class Shapes {
    private Shapes() {}

    /** Filled rectangle over {@code [x0,x1) × [y0,y1)} (either order), no AA. */
    public static void rect(KryptonGuiGraphics g, float x0, float y0, float x1, float y1, int color) {
        // Corners are reordered with min/max so either input order draws the same quad. A
        // zero-alpha or zero-size rect emits nothing.
        if (alpha(color) == 0 || x0 == x1 || y0 == y1) return;
        var b = Builder.begin(g);
        b.quad(
                Math.min(x0, x1), Math.max(y0, y1),
                Math.max(x0, x1), Math.max(y0, y1),
                Math.max(x0, x1), Math.min(y0, y1),
                Math.min(x0, x1), Math.min(y0, y1),
                color, color, color, color);
        b.end();
    }

    /**
     * Filled rounded rect, anti-aliased at the edge (~1 physical px). {@code r} clamps
     * to half the smaller side (pill ends when radius ≥ height/2).
     */
    public static void roundRect(KryptonGuiGraphics g, float x, float y, float w, float h, float r, int color) {
        if (w <= 0 || h <= 0 || alpha(color) == 0) return;
        // Example: w=20, h=8, r=10 clamps to r=4, which gives pill ends.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        float aa = pixel();
        int n = segments(r);
        // Two traces of the outline: the inner one bounds the fill, the outer one ends the fade.
        int count = outline(x, y, x + w, y + h, r, -aa / 2, n, AX, AY);
        outline(x, y, x + w, y + h, r, aa / 2, n, BX, BY);
        var b = Builder.begin(g);
        // Fill: triangle fan around the centre (fine for convex outlines).
        float cx = x + w / 2, cy = y + h / 2;
        for (int i = 0; i < count; i++) {
            int j = i + 1 == count ? 0 : i + 1;
            b.tri(cx, cy, color, AX[i], AY[i], color, AX[j], AY[j], color);
        }
        // The ring fades from the fill color at the inner trace to transparent at the outer one.
        ring(b, AX, AY, BX, BY, count, color, transparent(color));
        b.end();
    }

    /** AA rounded rect with fully rounded ends. */
    public static void pill(KryptonGuiGraphics g, float x, float y, float w, float h, int color) {
        roundRect(g, x, y, w, h, Math.min(w, h) / 2, color);
    }

    /** Filled AA circle. */
    public static void circle(KryptonGuiGraphics g, float cx, float cy, float radius, int color) {
        roundRect(g, cx - radius, cy - radius, radius * 2, radius * 2, radius, color);
    }

    /**
     * AA outline (outer edge at the rect, {@code strokeWidth} grown inward): inner
     * fade band, stroke band, outer fade band. One fade pair only when
     * {@code strokeWidth} ≤ pixel.
     */
    public static void roundRectStroke(KryptonGuiGraphics g, float x, float y, float w, float h, float r,
                                       float strokeWidth, int color) {
        if (w <= 0 || h <= 0 || alpha(color) == 0) return;
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        float aa = pixel();
        // The stroke is never thinner than one physical pixel.
        float sw = Math.max(strokeWidth, aa);
        int n = segments(r);
        float x1 = x + w, y1 = y + h;
        int clear = transparent(color);
        var b = Builder.begin(g);
        // AX/BX are reused between steps. Each trace is drained by ring() before the next
        // outline() overwrites it.
        int count = outline(x, y, x1, y1, r, -sw - aa / 2, n, AX, AY);  // inner fade band
        outline(x, y, x1, y1, r, -sw + aa / 2, n, BX, BY);
        ring(b, AX, AY, BX, BY, count, clear, color);
        if (sw > aa) {                                                   // stroke band
            outline(x, y, x1, y1, r, -aa / 2, n, AX, AY);
            ring(b, BX, BY, AX, AY, count, color, color);
        } else {
            // With no stroke band, the outer fade must start where the inner fade ended, so BX/BY
            // is copied into AX/AY.
            System.arraycopy(BX, 0, AX, 0, count);
            System.arraycopy(BY, 0, AY, 0, count);
        }
        outline(x, y, x1, y1, r, aa / 2, n, BX, BY);                    // outer fade band
        ring(b, AX, AY, BX, BY, count, color, clear);
        b.end();
    }

    /**
     * One-physical-pixel-thick horizontal line at row {@code y} from {@code x0} to
     * {@code x1} (dividers, grid lines), no AA.
     */
    public static void hairline(KryptonGuiGraphics g, float x0, float x1, float y, int color) {
        if (alpha(color) == 0) return;
        float t = pixel();
        var b = Builder.begin(g);
        // The line grows downward from y by exactly one physical pixel.
        b.quad(x0, y, x1, y, x1, y + t, x0, y + t, color, color, color, color);
        b.end();
    }

    /**
     * Anti-aliased stroked polyline through {@code (xs[i], ys[i])} for
     * {@code i ∈ [from, to)}, {@code width} GUI px wide.
     */
    public static void polyline(KryptonGuiGraphics g, float[] xs, float[] ys, int from, int to,
                                float width, int color) {
        int count = to - from;
        if (count < 2 || alpha(color) == 0) return;
        float aa = pixel();
        // Example: width 1.4 at one-pixel size 0.5 gives core 0.45 and edge 0.95.
        float core = Math.max(0, width / 2 - aa / 2);
        float edge = width / 2 + aa / 2;
        int clear = transparent(color);
        var b = Builder.begin(g);
        float pnx = 0, pny = 0;
        for (int i = 0; i < count; i++) {
            // Point normal from the neighbors, not the incoming segment, so joins
            // line up; a zero-length tangent falls back to an upward normal.
            int a = from + Math.max(0, i - 1);
            int c = from + Math.min(count - 1, i + 1);
            float tx = xs[c] - xs[a];
            float ty = ys[c] - ys[a];
            float len = (float) Math.sqrt(tx * tx + ty * ty);
            float nx = len < 1e-6f ? 0 : -ty / len;
            float ny = len < 1e-6f ? -1 : tx / len;
            // Each segment pairs the previous point's normal at its start with this point's normal
            // at its end, so neighbouring quads share edges.
            if (i > 0) {
                int p = from + i - 1;
                float ax = xs[p], ay = ys[p], bx = xs[p + 1], by = ys[p + 1];
                // Lines narrower than one pixel skip the opaque strip and draw only the two fade
                // ramps.
                if (core > 0) // opaque strip, then a one-side AA ramp per edge
                    b.quad(ax + pnx * core, ay + pny * core, bx + nx * core, by + ny * core,
                            bx - nx * core, by - ny * core, ax - pnx * core, ay - pny * core,
                            color, color, color, color);
                b.quad(ax + pnx * core, ay + pny * core, bx + nx * core, by + ny * core,
                        bx + nx * edge, by + ny * edge, ax + pnx * edge, ay + pny * edge,
                        color, color, clear, clear);
                b.quad(ax - pnx * core, ay - pny * core, bx - nx * core, by - ny * core,
                        bx - nx * edge, by - ny * edge, ax - pnx * edge, ay - pny * edge,
                        color, color, clear, clear);
            }
            pnx = nx;
            pny = ny;
        }
        b.end();
    }

    /**
     * Vertical gradient area: per segment, a quad from {@code (x, y)} down to the baseline
     * {@code baseY}, {@code topColor}/{@code bottomColor} interpolated by the GPU.
     */
    public static void areaUnder(KryptonGuiGraphics g, float[] xs, float[] ys, int from, int to,
                                 float baseY, int topColor, int bottomColor) {
        if (to - from < 2) return;
        var b = Builder.begin(g);
        for (int i = from; i < to - 1; i++)
            b.quad(xs[i], ys[i], xs[i + 1], ys[i + 1], xs[i + 1], baseY, xs[i], baseY,
                    topColor, topColor, bottomColor, bottomColor);
        b.end();
    }

    /** One physical-pixel width in GUI units: AA bands scale with the GUI scale. */
    public static float pixel() {
        // Example: a value of 2 here gives 0.5 GUI units per physical pixel.
        return 1.0F / (float) Minecraft.m_91087_().m_91268_().m_85449_();
    }

    /** Segment count for a corner of radius {@code r} GUI px: ~1 seg per 2 screen px, 1..24. */
    private static int segments(float r) {
        float screenRadius = r / pixel();
        // Example: a 4-unit radius at pixel 0.5 is 8 screen px, giving 4 segments.
        return Math.max(1, Math.min(MAX_SEGMENTS, (int) Math.ceil(screenRadius * 0.50f)));
    }

    /** Maximum segments per corner; sizes the static scratch traces. */
    private static final int MAX_SEGMENTS = 24;

    /** Unit-circle samples per segment count, computed once. */
    private static final float[][] COS = new float[MAX_SEGMENTS + 1][];
    private static final float[][] SIN = new float[MAX_SEGMENTS + 1][];

    /**
     * Static scratch traces: each is drained through {@link #ring} into the builder
     * before the next trace overwrites it. Render-thread only.
     */
    private static final float[] AX = new float[4 * (MAX_SEGMENTS + 1)];
    private static final float[] AY = new float[4 * (MAX_SEGMENTS + 1)];
    private static final float[] BX = new float[4 * (MAX_SEGMENTS + 1)];
    private static final float[] BY = new float[4 * (MAX_SEGMENTS + 1)];

    /**
     * Traces the perimeter of a rounded rect offset by {@code d} (outward when positive,
     * inward when negative), corners in order top-left, top-right, bottom-right,
     * bottom-left, {@code n+1} points per corner. Returns the number of points written.
     */
    private static int outline(float x0, float y0, float x1, float y1, float r, float d,
                               int n, float[] xs, float[] ys) {
        // Tables are built lazily and shared without locking, so this must stay on the render
        // thread.
        float[] cos = COS[n], sin = SIN[n];
        if (cos == null) {
            cos = new float[4 * (n + 1)];
            sin = new float[4 * (n + 1)];
            // Screen y points down, so the corners start at π, 1.5π, 0 and 0.5π. This traces the
            // perimeter clockwise from the left edge.
            double[] start = {Math.PI, 1.5 * Math.PI, 0, 0.5 * Math.PI};
            int k = 0;
            for (int corner = 0; corner < 4; corner++)
                for (int s = 0; s <= n; s++, k++) {
                    double a = start[corner] + 0.5 * Math.PI * s / n;
                    cos[k] = (float) Math.cos(a);
                    sin[k] = (float) Math.sin(a);
                }
            COS[n] = cos;
            SIN[n] = sin;
        }
        // An inward offset deeper than the radius collapses the arc to a single point.
        float rr = Math.max(0f, r + d);                 // arc radius of the offset trace
        // The corner centres move inward by at least -d, so a deep inset still gives a shrunken
        // sharp rectangle. Example: r=0, d=-0.5 yields a rect inset by 0.5.
        float inset = Math.max(r, -d);                  // inset of the corner centres
        float left = x0 + inset, right = x1 - inset;
        float top = y0 + inset, bottom = y1 - inset;
        int perCorner = n + 1;
        for (int k = 0; k < 4 * perCorner; k++) {
            int corner = k / perCorner;
            float cx = corner == 0 || corner == 3 ? left : right;
            float cy = corner < 2 ? top : bottom;
            xs[k] = cx + rr * cos[k];
            ys[k] = cy + rr * sin[k];
        }
        return 4 *perCorner;
    }

    /**
     * Joins two traces with the same point count by quads, {@code inner} colored on
     * the first trace and {@code outer} on the second.
     */
    private static void ring(Builder b, float[] ix, float[] iy, float[] ox, float[] oy,
                             int count, int inner, int outer) {
        for (int i = 0; i < count; i++) {
            int j = i + 1 == count ? 0 : i + 1;
            b.quad(ix[i], iy[i], ix[j], iy[j], ox[j], oy[j], ox[i], oy[i],
                    inner, inner, outer, outer);
        }
    }

    private static int alpha(int color) {
        // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
        return color >>> 24;
    }

    private static int transparent(int color) {
        // The RGB is kept and only alpha is dropped, so fades interpolate opacity without
        // darkening toward black.
        return color & 0x00FFFFFF;
    }

    /**
     * Triangle emitter. Writes into the graphics' shape target when it has one
     * ({@link KryptonGuiGraphics#shapeTarget()}), else begins a POSITION_COLOR
     * {@link Tesselator} buffer that {@code end()} uploads immediately.
     */
    private static final class Builder {
        /**
         * There is a single shared emitter, so a begin() must reach end() before the next shape
         * begins.
         */
        private static final Builder INSTANCE = new Builder();

        private BufferBuilder buffer;
        private Matrix4f matrix;
        private KryptonGuiGraphics graphics;
        private boolean immediate;
        private int vertices;

        static Builder begin(KryptonGuiGraphics g) {
            Builder b = INSTANCE;
            BufferBuilder target = g.shapeTarget();
            b.immediate = target == null;
            if (b.immediate) {
                target = Tesselator.m_85913_().m_85915_();
                target.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            }
            b.buffer = target;
            // The transform is captured at begin(). Pose changes made mid-shape do not apply.
            b.matrix = g.pose().m_85850_().m_85861_();
            b.graphics = g;
            b.vertices = 0;
            return b;
        }

        void tri(float x0, float y0, int c0, float x1, float y1, int c1, float x2, float y2, int c2) {
            vertex(x0, y0, c0);
            vertex(x1, y1, c1);
            vertex(x2, y2, c2);
        }

        /** Quad with per-vertex colors, corners given in perimeter order. */
        void quad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
                  int c0, int c1, int c2, int c3) {
            tri(x0, y0, c0, x1, y1, c1, x2, y2, c2);
            tri(x0, y0, c0, x2, y2, c2, x3, y3, c3);
        }

        private void vertex(float x, float y, int color) {
            this.buffer.m_85982_(this.matrix, x, y, 0)
                    .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                    .m_5752_();
            this.vertices++;
        }

        void end() {
            if (this.immediate) {
                BufferBuilder.RenderedBuffer rendered = this.buffer.m_231175_();
                // A builder that received no vertices is released without an upload.
                if (this.vertices == 0) {
                    rendered.m_231200_();
                } else {
                    UiBatch.beginShapeState();
                    BufferUploader.m_231202_(rendered);
                    UiBatch.endShapeState();
                }
            } else {
                // With a shared target nothing is uploaded here. The graphics is only told how
                // many vertices were added.
                this.graphics.shapeVerticesAdded(this.vertices);
            }
            // The references are cleared so a stale target or graphics isn't held by the singleton
            // between shapes.
            this.buffer = null;
            this.matrix = null;
            this.graphics = null;
        }
    }
}
