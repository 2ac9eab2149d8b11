/*
 * Draws a corner card of live traffic figures over the game and keeps it supplied with snapshots.
 * refresh is called on every client tick and sends a snapshot request once per interval while the
 * card is visible. render, registered as an overlay, builds the card's lines from the controller's
 * latest snapshot and the history samples, then lays them out from the chosen corner. The settings
 * are static fields shared by the setters and the draw path, so a change shows on the next frame.
 * While the card is hidden, refresh and render both return at once, so no requests go out.
 */
package com.bradero.KryptonHybrid.client.overlay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.bradero.KryptonHybrid.client.KryptonStatsClientController;
import com.bradero.KryptonHybrid.client.KryptonStatsHistory;
import com.bradero.KryptonHybrid.client.compat.KryptonGuiGraphics;
import com.bradero.KryptonHybrid.client.ui.Charts;
import com.bradero.KryptonHybrid.client.ui.Fmt;
import com.bradero.KryptonHybrid.client.ui.Shapes;
import com.bradero.KryptonHybrid.client.ui.UITheme;
import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.language.I18n;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * A small in-game card with the latest traffic figures: outgoing and incoming rate, the share
 * saved by compression, this connection's ping and the busiest mod, each with a sparkline of the
 * recent history. It sits in a screen corner and asks for fresh stats while it is shown.
 */
public final class KryptonHudOverlay {

    /**
     * The order of these constants sets the cycleAnchor sequence: TOP_LEFT, TOP_RIGHT,
     * BOTTOM_LEFT, BOTTOM_RIGHT, then back to TOP_LEFT.
     */
    public enum HudAnchor {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * The card is always this wide in GUI pixels, while its height grows with the number of lines.
     */
    private static final int WIDTH = 140;
    private static final int MARGIN = 4;
    private static final int PAD = 5;
    private static final int LINE_H = 10;
    private static final int GRAPH_W = 36;

    private static boolean visible;
    private static HudAnchor anchor = HudAnchor.TOP_RIGHT;
    /**
     * The value is not checked. Zero or less makes every tick's comparison true, so a request goes
     * out on each tick while the card is visible.
     */
    private static long autoRefreshIntervalMs = 2000L;
    private static boolean showTopMod = true;
    private static boolean showGraph = true;
    private static boolean showLatency = true;
    /**
     * Zero drops the card background and gives the text a shadow instead. The setter does not
     * clamp this value; withAlpha clamps only the derived alpha, and 70 gives 70*255/100 = 178.
     */
    private static int backgroundOpacityPercent = 70;
    /**
     * This starts at 0, so the first refresh after the card is shown finds the interval long
     * passed and requests at once.
     */
    private static long lastRefreshMs;

    /** One line of the card; a null series draws no sparkline. */
    private record Line(String label, String value, int color, String slot, double[] series) {
    }

    private KryptonHudOverlay() {
    }

    /** Called on each client tick: asks for a snapshot once per refresh interval while shown. */
    public static void refresh() {
        if (!visible) {
            return;
        }
        long now = System.currentTimeMillis();
        // For example, with a 2000 ms interval and the last request at 10000, a tick at 11999 does
        // nothing and a tick at 12000 sends a request.
        if (now - lastRefreshMs >= autoRefreshIntervalMs) {
            lastRefreshMs = now;
            KryptonStatsClientController.requestFreshSnapshot();
        }
    }

    /** The overlay's draw call, registered in the start; its shape is Forge's IGuiOverlay. */
    public static void render(ForgeGui gui, PoseStack poseStack, float partialTick, int screenWidth, int screenHeight) {
        if (!visible) {
            return;
        }
        Font font = gui.getFont();
        UITheme.ColorPalette c = UITheme.colors();
        List<Line> lines = lines(c);
        // The extra line is the title row. Five data lines give 10 + 10*6 - 2 = 68 pixels; the
        // single waiting line gives 10 + 20 - 2 = 28.
        int h = PAD * 2 + LINE_H * (lines.size() + 1) - 2;
        boolean left = anchor == HudAnchor.TOP_LEFT || anchor == HudAnchor.BOTTOM_LEFT;
        boolean top = anchor == HudAnchor.TOP_LEFT || anchor == HudAnchor.TOP_RIGHT;
        // A right anchor places the card's right edge MARGIN from the screen edge; on a 480-wide
        // screen, x = 480 - 140 - 4 = 336.
        int x = left ? MARGIN : screenWidth - WIDTH - MARGIN;
        int y = top ? MARGIN : screenHeight - h - MARGIN;
        // Without a card the text gets a shadow so it stays readable over the world.
        boolean card = backgroundOpacityPercent > 0;

        KryptonGuiGraphics g = new KryptonGuiGraphics(poseStack);
        g.beginBatch();
        if (card) {
            Shapes.roundRect(g, x, y, WIDTH, h, 5.0F, UITheme.withAlpha(c.panelBg(), backgroundOpacityPercent * 255 / 100));
        }
        // The codec name is lowercased into the translation key suffix, giving none, zlib or zstd.
        String codec = I18n.m_118938_("gui.krypton_hybrid.dash.codec." + KryptonStatsClientController.currentCodec().name().toLowerCase(Locale.ROOT));
        g.drawString(font, Fmt.truncate(font, I18n.m_118938_("gui.krypton_hybrid.hud.title") + " \u00b7 " + codec, WIDTH - PAD * 2),
                x + PAD, y + PAD, c.accentLight(), !card);
        // With the graph on, values end GRAPH_W + 4 = 40 pixels left of the right padding, at x +
        // 95, which leaves room for the sparkline plus a gap.
        int valueRight = x + WIDTH - PAD - (showGraph ? GRAPH_W + 4 : 0);
        long version = KryptonStatsHistory.version();
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            // Row i sits one line below the title, so the first data row is drawn at y + 15.
            int ly = y + PAD + LINE_H * (i + 1);
            int labelW = font.m_92895_(line.label());
            g.drawString(font, line.label(), x + PAD, ly, c.textMuted(), !card);
            if (!line.value().isEmpty()) {
                // The value is cut to fit between the end of the label plus 4 pixels and
                // valueRight, then drawn right-aligned against valueRight.
                String value = Fmt.truncate(font, line.value(), valueRight - x - PAD - labelW - 4);
                g.drawString(font, value, valueRight - font.m_92895_(value), ly, line.color(), !card);
            }
            // Lines with a null series, such as the waiting line and the top mod line, get no
            // sparkline.
            if (showGraph && line.series() != null) {
                Charts.sparkline(g, line.slot(), version, x + WIDTH - PAD - GRAPH_W, ly, GRAPH_W, 8, line.series(), line.color());
            }
        }
        g.endBatch();
    }

    private static List<Line> lines(UITheme.ColorPalette c) {
        List<Line> lines = new ArrayList<>();
        StatsSnapshotPayload snap = KryptonStatsClientController.latestSnapshot();
        // Until the first snapshot arrives the card shows one muted line with an empty value, so
        // render draws only its label.
        if (snap == null) {
            lines.add(new Line(I18n.m_118938_("gui.krypton_hybrid.hud.waiting"), "", c.textMuted(), null, null));
            return lines;
        }
        // Without a live sample yet, the lifetime averages stand in, marked with "~".
        KryptonStatsHistory.Sample live = KryptonStatsHistory.latest();
        String out = live != null ? Fmt.rate(live.outWireBps()) : "~" + Fmt.rate(snap.wireBytesPerSecond());
        String in = live != null ? Fmt.rate(live.inBps()) : "~" + Fmt.rate(snap.receivedBytesPerSecond());
        // The saving figure falls back to the snapshot's value in the same way but carries no "~"
        // mark.
        double saving = live != null ? live.savingPercent() : snap.savingPercent();
        lines.add(new Line(I18n.m_118938_("gui.krypton_hybrid.hud.out"), out, c.accent(), "hud.out",
                KryptonStatsHistory.series(KryptonStatsHistory.Field.OUT_WIRE)));
        lines.add(new Line(I18n.m_118938_("gui.krypton_hybrid.hud.in"), in, c.accentTertiary(), "hud.in",
                KryptonStatsHistory.series(KryptonStatsHistory.Field.IN)));
        lines.add(new Line(I18n.m_118938_("gui.krypton_hybrid.hud.saving"), Fmt.percent(saving), savingColor(c, saving), "hud.saving",
                KryptonStatsHistory.series(KryptonStatsHistory.Field.SAVING)));
        if (showLatency) {
            double ping = KryptonStatsClientController.latencyMs();
            // The ping is cut down to whole milliseconds, so 42.7 shows as "42 ms".
            String text = Double.isNaN(ping) ? "--" : (long) ping + " ms";
            lines.add(new Line(I18n.m_118938_("gui.krypton_hybrid.hud.ping"), text, c.warningColor(), "hud.ping",
                    KryptonStatsHistory.series(KryptonStatsHistory.Field.LATENCY)));
        }
        if (showTopMod) {
            StatsSnapshotPayload.ModEntry topMod = null;
            // The comparison is strict, so the first of several equal entries wins, and an empty
            // list leaves topMod null.
            for (StatsSnapshotPayload.ModEntry entry : snap.topMods()) {
                if (topMod == null || entry.bytes() > topMod.bytes()) {
                    topMod = entry;
                }
            }
            // Nothing is shown when the server attributed no traffic to a mod.
            if (topMod != null) {
                lines.add(new Line(I18n.m_118938_("gui.krypton_hybrid.hud.top_mod"), topMod.modId(), c.textPrimary(), null, null));
            }
        }
        return lines;
    }

    /** Same thresholds as the dashboard: 30% and up is good, under 10% poor. */
    private static int savingColor(UITheme.ColorPalette c, double saving) {
        if (Double.isNaN(saving)) {
            return c.textMuted();
        }
        // For example, 30 shows the success color, 29.9 the warning color and 9.9 the danger
        // color.
        return saving >= 30.0 ? c.successColor() : saving >= 10.0 ? c.warningColor() : c.dangerColor();
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static void toggleVisible() {
        visible = !visible;
    }

    public static HudAnchor anchor() {
        return anchor;
    }

    public static void setAnchor(HudAnchor value) {
        anchor = value;
    }

    /** Moves to the next corner, wrapping after the last. */
    public static void cycleAnchor() {
        HudAnchor[] all = HudAnchor.values();
        // From BOTTOM_RIGHT, ordinal 3, the index becomes (3 + 1) % 4 = 0, which is TOP_LEFT.
        anchor = all[(anchor.ordinal() + 1) % all.length];
    }

    public static long autoRefreshIntervalMs() {
        return autoRefreshIntervalMs;
    }

    public static void setAutoRefreshIntervalMs(long value) {
        autoRefreshIntervalMs = value;
    }

    public static boolean showTopMod() {
        return showTopMod;
    }

    public static void setShowTopMod(boolean value) {
        showTopMod = value;
    }

    public static void toggleShowTopMod() {
        showTopMod = !showTopMod;
    }

    public static boolean showGraph() {
        return showGraph;
    }

    public static void setShowGraph(boolean value) {
        showGraph = value;
    }

    public static void toggleShowGraph() {
        showGraph = !showGraph;
    }

    public static boolean showLatency() {
        return showLatency;
    }

    public static void setShowLatency(boolean value) {
        showLatency = value;
    }

    public static void toggleShowLatency() {
        showLatency = !showLatency;
    }

    public static int backgroundOpacityPercent() {
        return backgroundOpacityPercent;
    }

    public static void setBackgroundOpacityPercent(int value) {
        // The value is stored as given. A negative value disables the card just as 0 does, because
        // render draws the background only for values above 0.
        backgroundOpacityPercent = value;
    }
}
