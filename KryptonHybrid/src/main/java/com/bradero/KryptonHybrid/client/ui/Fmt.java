/*
 * Formats numbers, byte sizes, durations and labels as short display text, with Locale.ROOT
 * keeping digits and separators fixed; NaN yields "--" and duration text comes from translation
 * keys.
 */
package com.bradero.KryptonHybrid.client.ui;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Number/duration/byte formatting tuned for a small HUD. */
public final class Fmt {
    private static final String ELLIPSIS = "...";

    private Fmt() {}

    /** 1536 → "1.5 KB", 3145728 → "3.0 MB". */
    public static String bytes(double bytes) {
        // Negative sizes also give "--", so rate shows "--/s".
        if (Double.isNaN(bytes) || bytes < 0) return "--";
        if (bytes < 1024) return String.format(Locale.ROOT, "%.0f B", bytes);
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024);
        // 1024*1024*1024 is 1073741824, still inside int range, so the int product does not
        // overflow.
        if (bytes < 1024 * 1024 * 1024) return String.format(Locale.ROOT, "%.1f MB", bytes / (1024 * 1024));
        return String.format(Locale.ROOT, "%.2f GB", bytes / (1024 * 1024 * 1024));
    }

    public static String rate(double bytesPerSecond) {
        return bytes(bytesPerSecond) + "/s";
    }

    public static String count(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    public static String perSecond(double value) {
        if (Double.isNaN(value)) return "--";
        // Below 10 keeps one decimal (3.4 gives "3.4/s"); from 10 up it groups digits with none
        // (12345.6 gives "12,346/s").
        return String.format(Locale.ROOT, value < 10 ? "%.1f/s" : "%,.0f/s", value);
    }

    public static String percent(double value) {
        if (Double.isNaN(value)) return "--";
        return String.format(Locale.ROOT, "%.1f%%", value);
    }

    /** Hours+minutes, minutes+seconds or seconds, localized. */
    public static String duration(long seconds) {
        // 3725 seconds gives h=1, m=2, s=5, so the hours-and-minutes key is chosen and seconds are
        // dropped.
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        if (h > 0) return Component.m_237110_("gui.krypton_hybrid.dash.duration.hm", h, m).getString();
        if (m > 0) return Component.m_237110_("gui.krypton_hybrid.dash.duration.ms", m, s).getString();
        return Component.m_237110_("gui.krypton_hybrid.dash.duration.s", s).getString();
    }

    /** Trims {@code text} with a trailing ellipsis so it fits {@code maxWidth} px. */
    public static String truncate(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty()) return "-";
        if (font.m_92895_(text) <= maxWidth) return text;
        // An empty cut falls back to the first character, so the result is never a bare ellipsis.
        String cut = font.m_92834_(text, Math.max(0, maxWidth - font.m_92895_(ELLIPSIS)));
        if (cut.isEmpty()) cut = text.substring(0, 1);
        return cut + ELLIPSIS;
    }
}
