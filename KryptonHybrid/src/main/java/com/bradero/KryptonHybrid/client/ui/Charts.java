package com.bradero.KryptonHybrid.client.ui;

import com.bradero.KryptonHybrid.client.compat.KryptonGuiGraphics;

/**
 * Micro-charts built from the AA {@link Shapes} primitives. Sparklines are
 * monotone-hermite curves (no overshoot, smooth), and each chart memoizes its geometry
 * in a {@link GeometryCache} slot keyed by data version, so a static chart re-emits
 * stored vertices instead of re-walking samples every frame.
 */
public final class Charts {
    private Charts() {}

    /** Max value across series (ignoring NaN), or 0. Cheap enough to call per frame. */
    public static double max(double[]... series) {
        double max = 0;
        for (double[] values : series)
            for (double v : values)
                if (!Double.isNaN(v) && v > max) max = v;
        return max;
    }

    /** Rounds up to a 1/2/2.5/5×10ⁿ grid value with ~10 % headroom above {@code max}. */
    public static double niceMax(double max) {
        // Zero, negative or empty-series input still yields a positive scale, so the chart never
        // divides by a zero range.
        if (max <= 0) return 1;
        double padded = max * 1.1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(padded)));
        double step = padded / magnitude;
        // Example: max 37 gives padded 40.7, magnitude 10 and step 4.07, which rounds up to 5 and
        // returns 50.
        double nice = step <= 1 ? 1 : step <= 2 ? 2 : step <= 2.5 ? 2.5 : step <= 5 ? 5 : 10;
        return nice * magnitude;
    }

    /**
     * Data version + inputs identity for static charts: rebuild only when any
     * input changes.
     */
    private record CurveKey(long dataVersion, int x, int y, int w, int h, double max,
                            int color0, int color1, float pixel) {}

    /**
     * Smooth sparkline with a top-fading area fill; a flat buffer draws its baseline.
     * Static between {@code dataVersion} bumps, so steady state is a cached emit
     * instead of a re-walk.
     */
    public static void sparkline(KryptonGuiGraphics g, String slot, long dataVersion,
                                 int x, int y, int w, int h, double[] values, int color) {
        if (values.length < 2 || w < 2 || h < 2) return;
        // The key holds no sample contents, so the caller must bump dataVersion whenever values
        // change or the old curve keeps drawing. The max and color1 fields are fixed at 0 because
        // the sparkline scales itself.
        GeometryCache.draw(g, slot, new CurveKey(dataVersion, x, y, w, h, 0, color, 0, Shapes.pixel()), rec -> {
            double min = 0;
            double max = 0;
            for (double v : values)
                if (!Double.isNaN(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            // A flat buffer would give a zero range in toY. Widening max to min + 1 puts the line
            // on the baseline instead.
            if (max - min < 1.0e-9) max = min + 1; // keep the flat case inside the chart
            drawSeries(rec, x, y + 1, w, h - 2, values, min, max, color, 1.1f, true, true);
        });
    }

    /**
     * Full chart: grid (3 lines + baseline), overlaid smooth series with the primary's
     * area filled to the baseline, drawn back-to-front. {@code max} should come from
     * {@link #max} (and {@link #niceMax}) over the whole buffer so the scale never flickers.
     */
    public static void lineChart(KryptonGuiGraphics g, String slot, long dataVersion,
                                 int x, int y, int w, int h, double max, double[][] series, int[] colors) {
        UITheme.ColorPalette c = UITheme.colors();
        // Y gridlines at quarter heights.
        for (int i = 1; i <= 3; i++) {
            // For i = 1..3 these sit at 1/4, 1/2 and 3/4 of the height. With h = 41 they land at
            // y+30, y+20 and y+10.
            float gy = y + h - 1 - (h - 1) * i / 4f;
            Shapes.hairline(g, x, x + w, gy, UITheme.withAlpha(c.gridLine(), 160));
        }
        Shapes.hairline(g, x, x + w, y + h - 1, c.gridLine());
        // Reading colors[1] means colors needs at least two entries. It also needs one entry per
        // series.
        CurveKey key = new CurveKey(dataVersion, x, y, w, h, max, colors[0], colors[1], Shapes.pixel());
        GeometryCache.draw(g, slot, key, rec -> {
            // Primary (first) series paints the area fill and its line on top; the overlay sits behind.
            drawSeries(rec, x, y + 1, w, h - 3, series[0], 0, max, colors[0], 1.4f, true, false);
            // Lines are drawn from last to first, so series 0 ends up on top.
            for (int s = series.length - 1; s >= 0; s--)
                drawSeries(rec, x, y + 1, w, h - 3, series[s], 0, max, colors[s], 1.4f, false, true);
        });
    }

    /** Rounded fill bar: dark pill track with an accent pill at {@code fraction} (0..1). */
    public static void bar(KryptonGuiGraphics g, int x, int y, int w, int h, double fraction, int fillColor) {
        UITheme.ColorPalette c = UITheme.colors();
        // A NaN fraction draws an empty track. Anything outside 0..1 is clamped.
        double f = Double.isNaN(fraction) ? 0 : Math.max(0, Math.min(1, fraction));
        Shapes.pill(g, x, y, w, h, UITheme.withAlpha(c.widgetBorder(), 144));
        float fill = (float) (w * f);
        // The fill is at least h wide so its rounded ends stay whole. Fills under 0.05 px are
        // skipped entirely.
        if (fill > 0.05f) Shapes.pill(g, x, y, Math.max(fill, h), h,fillColor);
    }

    /**
     * One series: contiguous non-NaN runs of at least two points become
     * monotone-hermite curves; NaN gaps break the curve.
     */
    private static void drawSeries(KryptonGuiGraphics g, float x, float y, float w, float h,
                                   double[] values, double min, double max, int color,
                                   float lineWidth, boolean area, boolean line) {
        int n = values.length;
        if (n < 2 || w < 2) return;
        float step = w / (n - 1);
        for (int start = 0; start < n; ) {
            while (start < n && Double.isNaN(values[start])) start++;
            int end = start;
            while (end < n && !Double.isNaN(values[end])) end++;
            // A single point between NaN gaps is not drawn, because a curve needs two points.
            if (end - start >= 2)
                drawRun(g, x + start * step, y, step, h, values, start, end, min, max, color, lineWidth, area, line);
            start = end;
        }
    }

    /** A contiguous run {@code [from..to)}, sampled along hermite segments. */
    private static void drawRun(KryptonGuiGraphics g, float x0, float y, float step, float h,
                                double[] values, int from, int to, double min, double max,
                                int color, float lineWidth, boolean area, boolean line) {
        int n = to - from;
        double[] slopes = monotoneSlopes(values, from, to);
        // Roughly one sample per GUI pixel of spacing, capped at 12 per interval.
        int perInterval = Math.max(1, Math.min(12, (int) Math.ceil(step)));
        // Each interval emits its start point only. The final endpoint is written once after the
        // loop.
        int samples = (n - 1) * perInterval + 1;
        float[] xs = new float[samples];
        float[] ys = new float[samples];
        float bottom = y + h;
        double range = max - min;
        int k = 0;
        for (int i = 0; i < n - 1; i++) {
            double y0 = values[from + i];
            double y1 = values[from + i + 1];
            double m0 = slopes[i];
            double m1 = slopes[i + 1];
            for (int s = 0; s < perInterval; s++) {
                double t = (double) s / perInterval;
                xs[k] = x0 + (i + (float) t) * step;
                ys[k] = toY(hermite(y0, y1, m0, m1, t), min, range, y, h);
                k++;
            }
        }
        // The last sample uses the raw value at exact t = 1, so the curve ends on the data point.
        xs[k] = x0 + (n - 1) * step;
        ys[k] = toY(values[to - 1], min, range, y, h);
        if (area)
            Shapes.areaUnder(g, xs, ys, 0, samples, bottom,
                    UITheme.withAlpha(color, 0x40), UITheme.withAlpha(color, 0x04));
        if (line) Shapes.polyline(g, xs, ys, 0, samples, lineWidth,color);
    }

    private static float toY(double v, double min, double range, float y, float h) {
        double t = (v - min) / range;           // 0 = baseline/min, 1 = top/max
        // Values outside [min, max] are pinned to the chart edge instead of drawing outside it.
        t = Math.max(0, Math.min(1, t));
        return (float) (y + h - t * h);
    }

    /** Hermite basis over one segment (unit spacing). */
    private static double hermite(double y0, double y1, double m0, double m1, double t) {
        double t2 = t * t;
        double t3 = t2 * t;
        return (2 * t3 - 3 * t2 + 1) * y0 + (t3 - 2 * t2 + t) * m0
                + (-2 * t3 + 3 * t2) * y1 + (t3 - t2) * m1;
    }

    /**
     * Fritsch–Carlson tangents: slopes preserve monotonicity (no spline overshoot),
     * so a counter that temporarily reverses can't draw below zero.
     */
    private static double[] monotoneSlopes(double[] v, int from, int to) {
        int n = to - from;
        double[] d = new double[n - 1];
        for (int i = 0; i < n - 1; i++) d[i] = v[from + i + 1] - v[from + i];
        double[] m = new double[n];
        // The end tangents use one-sided differences.
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        for (int i = 1; i < n - 1; i++)
            m[i] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2;
        for (int i = 0; i < n - 1; i++) {
            // A flat interval forces both of its tangents to 0 so the segment stays exactly flat.
            if (d[i] == 0) {
                m[i] = 0;
                m[i + 1] = 0;
                continue;
            }
            double a = m[i] / d[i];
            double b = m[i + 1] / d[i];
            double s = a * a + b * b;
            // Tangent ratios are kept inside the radius-3 circle. Example: a = b = 3 gives s = 18
            // and tau ≈ 0.707, which scales both ratios to about 2.12.
            if (s > 9) {
                double tau = 3 / Math.sqrt(s);
                m[i] = tau * a * d[i];
                m[i + 1] = tau * b * d[i];
            }
        }
        return m;
    }

}
