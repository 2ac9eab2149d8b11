package com.bradero.KryptonHybrid.client.ui;

/**
 * Colors shared by the dashboard, the config screen and the HUD: a dark and a light palette, and
 * the opacity of the dashboard panels. Colors are ARGB.
 */
public final class UITheme {
    public enum Mode {
        DARK, LIGHT
    }

    public record ColorPalette(
            int panelBg,
            int headerBg,
            int widgetBg,
            int inputBg,
            int widgetBorder,
            int widgetBorderHover,
            int divider,
            int gridLine,
            int textPrimary,
            int textSecondary,
            int textMuted,
            int accent,
            int accentHover,
            int accentLight,
            int accentTertiary,
            int successColor,
            int warningColor,
            int dangerColor,
            int scrollbarTrack,
            int scrollbarThumb
    ) {
    }

    private static final ColorPalette DARK = new ColorPalette(
            0xFF14161C, 0xFF1B1E26, 0xFF252A35, 0xFF0F1116,
            0xFF3A4150, 0xFF566074, 0xFF2E3440, 0xFF2B313C,
            0xFFE8EAF0, 0xFFB4BAC6, 0xFF7D8594,
            0xFF7C5CFF, 0xFF9479FF, 0xFFB9A8FF, 0xFF3FC1E0,
            0xFF4CC38A, 0xFFE8B04B, 0xFFE5534B,
            0x30FFFFFF, 0x90FFFFFF);

    // Accent text sits on a pale panel here, so the "light" accent is the darker shade.
    private static final ColorPalette LIGHT = new ColorPalette(
            0xFFF4F5F8, 0xFFFFFFFF, 0xFFE4E7EE, 0xFFFFFFFF,
            0xFFC3C8D3, 0xFFA3AAB8, 0xFFD5D9E1, 0xFFDADDE4,
            0xFF1D2129, 0xFF4A5160, 0xFF7A8291,
            0xFF6445F0, 0xFF7B60F5, 0xFF5535D8, 0xFF1496B8,
            0xFF22975F, 0xFFB7791F, 0xFFCF3A32,
            0x30000000, 0x80000000);

    private static Mode mode = Mode.DARK;
    private static int panelOpacityPercent = 85;

    private UITheme() {
    }

    public static ColorPalette colors() {
        return mode == Mode.LIGHT ? LIGHT : DARK;
    }

    public static Mode getMode() {
        return mode;
    }

    public static void setMode(Mode next) {
        mode = next;
    }

    public static int panelOpacityPercent() {
        return panelOpacityPercent;
    }

    public static void setPanelOpacityPercent(int percent) {
        panelOpacityPercent = Math.max(0, Math.min(100, percent));
    }

    /** The panel color at the chosen opacity. */
    public static int panelBackground() {
        return withAlpha(colors().panelBg(), panelOpacityPercent * 255 / 100);
    }

    /** The color's RGB with the given alpha (0..255, clamped). */
    public static int withAlpha(int color, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | color & 0x00FFFFFF;
    }

    /** Blends each ARGB channel from {@code from} (t = 0) to {@code to} (t = 1). */
    public static int lerpColor(int from, int to, float t) {
        float f = Math.max(0.0F, Math.min(1.0F, t));
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 255;
            int b = to >>> shift & 255;
            result |= Math.round(a + (b - a) * f) << shift;
        }
        return result;
    }
}
