/*
 * Draws a live network-statistics dashboard from the latest server snapshot and a client-side
 * sample history, with a settings view for theme, panel opacity and HUD options. m_7856_ computes
 * the panel and content rectangles and builds the filter box, m_86600_ requests a fresh snapshot
 * at most once per AUTO_REFRESH_MS, and m_6305_ draws header, tabs, body and footer inside one
 * graphics batch. During drawing each clickable widget adds a Hit to hits, and each hovered widget
 * may set tooltip for the frame. The active tab, settings flag, sort order, filter text and scroll
 * offsets are fields shared by the render methods, the click lambdas, the wheel handler m_6050_
 * and the key handler m_7933_. Mod lists are re-sorted only when the snapshot object, filter or
 * sort order changes.
 */
package com.bradero.KryptonHybrid.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.bradero.KryptonHybrid.client.KryptonClientConfig;
import com.bradero.KryptonHybrid.client.KryptonStatsClientController;
import com.bradero.KryptonHybrid.client.KryptonStatsHistory;
import com.bradero.KryptonHybrid.client.compat.KryptonGuiGraphics;
import com.bradero.KryptonHybrid.client.overlay.KryptonHudOverlay;
import com.bradero.KryptonHybrid.client.ui.Charts;
import com.bradero.KryptonHybrid.client.ui.Fmt;
import com.bradero.KryptonHybrid.client.ui.GeometryCache;
import com.bradero.KryptonHybrid.client.ui.Shapes;
import com.bradero.KryptonHybrid.client.ui.UITheme;
import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The Krypton live dashboard: a centered translucent panel with four tabs
 * (Overview / Traffic / Mods / Security) and a settings view reached from the
 * gear button. The statistics come from snapshots received from the server;
 * display settings, the HUD toggles and the config editor stay local.
 */
public final class KryptonStatsScreen extends KryptonScreen {
    /**
     * Minimum gap between automatic snapshot requests in m_86600_; with 1000 the server is asked
     * at most once per second while the screen ticks.
     */
    private static final long AUTO_REFRESH_MS = 1000L;

    /**
     * Heights of the header, tab strip and footer bands; m_7856_ subtracts all three from ph to
     * get ch, so changing one shifts the layout of every tab.
     */
    private static final int HEADER_H = 20;
    private static final int TABS_H = 16;
    private static final int FOOTER_H = 14;
    /**
     * Inner padding between the panel edge and the content rectangle, applied on the left and
     * right.
     */
    private static final int PAD = 10;

    /**
     * Order matters: renderTabs lays tabs out in values() order, and number keys 1-4 index
     * values() directly, so reordering changes both.
     */
    private enum Tab {
        OVERVIEW, TRAFFIC, MODS, SECURITY
    }

    /**
     * Columns the mod browser can sort by; AVG is bytes per packet, counted as 0 for entries with
     * no packets.
     */
    private enum ModSort {
        NAME, BYTES, PACKETS, AVG
    }

    /**
     * Choices offered by the opacity row; stepIndex maps a stored value back to the largest step
     * not above it, so values between steps show as the lower step.
     */
    private static final int[] OPACITY_STEPS = {55, 70, 85, 100};
    /**
     * The 0 step is shown with the translated clear label instead of "0%" because renderSettings
     * passes a zeroLabel to percentLabels.
     */
    private static final int[] HUD_OPACITY_STEPS = {0, 35, 70, 100};
    /**
     * Intervals in milliseconds, labelled in whole seconds (1000 becomes 1) in the HUD refresh
     * row.
     */
    private static final long[] HUD_REFRESH_STEPS = {1000L, 2000L, 5000L};

    /** Remembered across open/close so reopening lands on the last tab. */
    private static Tab lastTab = Tab.OVERVIEW;

    /**
     * Starts from the static lastTab, which m_7861_ writes back, so a new instance opens on the
     * tab that was showing when the previous one closed.
     */
    private Tab tab = lastTab;
    /**
     * While true the body shows settings instead of any tab and the tab underline is hidden;
     * Escape, a tab click or a number key sets it back to false.
     */
    private boolean settingsOpen;

    // Mod browser state.
    private ModSort modSort = ModSort.BYTES;
    /**
     * False means descending, so the default BYTES sort lists the largest mods first.
     */
    private boolean modSortAscending;
    /**
     * Index of the first visible mod row. The wheel handler only keeps it at or above 0;
     * renderMods clamps it to the list length each frame.
     */
    private int modScroll;
    /**
     * Outlives the EditBox rebuilt in m_7856_: the responder copies every edit here and m_7856_
     * seeds the new box from it.
     */
    private String modFilterText = "";
    private EditBox modFilter;

    /**
     * Zero at construction, so the first tick always sends a request.
     */
    private long lastAutoRefreshMs;

    // Panel + content geometry, computed in init.
    private int px, py, pw, ph;
    /**
     * Content rectangle below the tab strip and above the footer; every tab body draws relative to
     * it.
     */
    private int cx, cy, cw, ch;
    /**
     * Written by renderMods each frame and read by m_6050_ to decide whether the wheel scrolls the
     * mod list; all zero until the Mods tab has drawn once, which makes the hit test fail.
     */
    private int modListX, modListY, modListW, modListH;
    /**
     * Pixel offset of the settings content, kept between 0 and settingsContentH minus ch by
     * m_6050_.
     */
    private int settingsScroll;
    /**
     * Total settings content height measured by the last renderSettings call; 0 before that, which
     * keeps the scroll limit at 0.
     */
    private int settingsContentH;

    // Sorted top-mod list, cached per snapshot.
    private StatsSnapshotPayload topModsSnapshot;
    /**
     * Sorted copy of topMods for the overview card, valid while topModsSnapshot is the same object
     * as the current snapshot.
     */
    private List<StatsSnapshotPayload.ModEntry> topModsCache = List.of();

    // Filtered/sorted mod browser list, cached per snapshot, filter and sort order.
    private StatsSnapshotPayload modsSnapshot;
    /**
     * Cache key for modsCache: filteredMods reuses the cached list only while all four of these
     * match the current snapshot, filter and sort state.
     */
    private String modsFilter;
    private ModSort modsSort;
    private boolean modsAscending;
    private List<StatsSnapshotPayload.ModEntry> modsCache = List.of();

    /**
     * The title comes from a translation key; renderHeader draws a bold copy of it.
     */
    public KryptonStatsScreen() {
        super(Component.m_237115_("gui.krypton_hybrid.dash.title"));
    }

    /**
     * Recomputes all geometry from f_96543_ and f_96544_ and builds a new filter EditBox at the
     * content origin. The box takes its text from modFilterText, and its responder resets
     * modScroll to 0 on each edit, so a shorter result list starts at the top.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Panel size follows the screen within fixed bounds. A 427 px wide screen gives pw =
        // clamp(395, 300, 540) = 395 and px = 16. Below a width of 332 the panel keeps its 300
        // minimum and px shrinks below 16.
        pw = clamp(this.f_96543_ - 32, 300, 540);
        // Same scheme vertically: f_96544_ of 240 gives ph = clamp(212, 200, 340) = 212 and py =
        // 14.
        ph = clamp(this.f_96544_ - 28, 200, 340);
        px = (this.f_96543_ - pw) / 2;
        py = (this.f_96544_ - ph) / 2;

        cx = px + PAD;
        // Content starts 42 px below py: the header (20), the tabs (16) and a 6 px gap.
        cy = py + HEADER_H + TABS_H + 6;
        cw = pw - PAD * 2;
        // Height left after those 42 px, the footer (14) and a 4 px margin: a ph of 212 gives ch =
        // 212 - 60 = 152.
        ch = ph - HEADER_H - TABS_H - 6 - FOOTER_H - 4;

        // Placed 4 px right and 3 px below cx, cy so it sits inside the 120 by 15 rounded outline
        // that renderMods draws at the content origin.
        this.modFilter = new EditBox(this.f_96547_, cx + 4, cy + 3, 110, 10, Component.m_237115_("gui.krypton_hybrid.dash.mods.filter"));
        this.modFilter.m_94182_(false);
        this.modFilter.m_94199_(64);
        this.modFilter.m_94144_(this.modFilterText);
        this.modFilter.m_94202_(UITheme.colors().textPrimary());
        // Every edit stores the text and jumps back to the first row; the cached filtered list is
        // rebuilt on the next frame because the filter no longer matches modsFilter.
        this.modFilter.m_94151_(value -> {
            this.modFilterText = value;
            this.modScroll = 0;
        });
        m_142416_(this.modFilter);
    }

    /**
     * Forwards the tick to the filter box, then throttles automatic requests by wall-clock time.
     * The header's refresh button calls requestFreshSnapshot directly and does not move
     * lastAutoRefreshMs.
     */
    @Override
    public void m_86600_() {
        this.modFilter.m_94120_();
        long now = System.currentTimeMillis();
        if (now - this.lastAutoRefreshMs >= AUTO_REFRESH_MS) {
            this.lastAutoRefreshMs = now;
            KryptonStatsClientController.requestFreshSnapshot();
        }
    }

    /**
     * Stores the current tab in the static lastTab and releases cached geometry under the "dash."
     * prefix, which is shared by all chart and sparkline slot names used here.
     */
    @Override
    public void m_7861_() {
        lastTab = this.tab;
        GeometryCache.release("dash.");
    }

    /**
     * Draws one frame in a single batch. The mod browser clips its own row list because its filter
     * box and column header sit above it; every other body is clipped to the content rectangle
     * widened by 2 px. The tooltip is drawn last, after the flush and super.m_6305_, so it covers
     * everything else; whichever widget set tooltip this frame supplies its lines.
     */
    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        beginFrame(mouseX, mouseY);
        KryptonGuiGraphics g = new KryptonGuiGraphics(poseStack);
        g.beginBatch();

        UITheme.ColorPalette c = UITheme.colors();
        // Null until the first snapshot arrives; every body except settings checks for that case.
        StatsSnapshotPayload snap = KryptonStatsClientController.latestSnapshot();

        drawPanel(g, this.px, this.py, this.pw, this.ph);
        renderHeader(g);
        renderTabs(g);

        // The filter box is visible only on the Mods tab with a snapshot. When it is hidden it
        // also loses focus, so m_7933_ sends keys to the tab shortcuts again instead of the box.
        boolean showFilter = !this.settingsOpen && this.tab == Tab.MODS && snap != null;
        this.modFilter.f_93624_ = showFilter;
        // The text colour is reapplied every frame so a theme change in settings shows without
        // rebuilding the box.
        this.modFilter.m_94202_(c.textPrimary());
        if (!showFilter && this.modFilter.m_93696_()) {
            this.modFilter.m_94178_(false);
        }

        if (!this.settingsOpen && snap != null && this.tab == Tab.MODS) {
            // The mod browser clips itself (filter box sits above the list).
            renderMods(g, snap);
        } else {
            g.enableScissor(this.px + 2, this.cy - 2, this.px + this.pw - 2, this.cy + this.ch + 2);
            if (this.settingsOpen) {
                renderSettings(g);
            } else if (snap == null) {
                drawCentered(g, translate("gui.krypton_hybrid.dash.waiting"), this.cx + this.cw / 2, this.cy + this.ch / 2 - 4, c.textMuted());
            } else {
                switch (this.tab) {
                    case OVERVIEW -> renderOverview(g, snap);
                    case TRAFFIC -> renderTraffic(g, snap);
                    case SECURITY -> renderSecurity(g, snap);
                    // MODS with a snapshot is handled by the branch above; this empty case only
                    // keeps the switch exhaustive.
                    case MODS -> { }
                }
            }
            g.disableScissor();
        }

        // The footer is drawn after the scissor is disabled, so it is never clipped by the content
        // rectangle.
        renderFooter(g, snap);

        // Queued shapes are flushed before super.m_6305_ runs, so anything drawn there, such as
        // the filter EditBox, lands on top of the panel.
        g.flush();
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        if (this.tooltip != null && !this.tooltip.isEmpty()) {
            renderTooltip(g, this.tooltip, mouseX + 10, mouseY + 10);
        }
        g.endBatch();
    }

    /**
     * The title is drawn at the left. Three 14 px icon buttons are packed from the right edge with
     * 2 px gaps (close, settings, refresh), and status pills follow the title up to pillLimit so
     * they never reach the buttons.
     */
    private void renderHeader(KryptonGuiGraphics g) {
        UITheme.ColorPalette c = UITheme.colors();
        int ty = this.py + 7;
        Component title = this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD);
        g.drawString(this.f_96547_, title, this.px + PAD, ty, c.textPrimary(), false);

        // header buttons: close, settings, refresh (right to left)
        int right = this.px + this.pw - 6;
        int btn = 14;
        int by = this.py + 4;
        iconButton(g, right - btn, by, btn, "\u2715", false, List.of(Component.m_237115_("gui.krypton_hybrid.dash.close")), this::m_7379_);
        iconButton(g, right - btn * 2 - 2, by, btn, "\u2699", this.settingsOpen, List.of(Component.m_237115_("gui.krypton_hybrid.dash.settings")),
                () -> this.settingsOpen = !this.settingsOpen);
        iconButton(g, right - btn * 3 - 4, by, btn, "\u21bb", false, List.of(
                Component.m_237115_("gui.krypton_hybrid.dash.refresh"),
                Component.m_237115_("gui.krypton_hybrid.dash.refresh.desc")
        ), KryptonStatsClientController::requestFreshSnapshot);

        // pills after the title, stopping short of the buttons.
        int pillLimit = right - btn * 3 - 10;
        int x = this.px + PAD + this.f_96547_.m_92852_(title) + 8;
        KryptonStatsClientController.Codec codec = KryptonStatsClientController.currentCodec();
        // pill returns the x just past what it drew, so each pill continues from where the
        // previous one ended.
        x = pill(g, x, ty, pillLimit, translate("gui.krypton_hybrid.dash.codec." + codec.name().toLowerCase(Locale.ROOT)),
                c.accentLight(), List.of(Component.m_237115_("gui.krypton_hybrid.dash.codec.title"),
                        Component.m_237115_("gui.krypton_hybrid.dash.codec.desc")));
        // Shows green "live" while the newest snapshot is at most 10 seconds old; otherwise shows
        // the muted waiting label.
        boolean receiving = KryptonStatsClientController.latestSnapshotAgeMs() <= 10000L;
        String live = translate(receiving ? "gui.krypton_hybrid.dash.live" : "gui.krypton_hybrid.dash.live.waiting");
        x = pill(g, x, ty, pillLimit, "\u25cf " + live, receiving ? c.successColor() : c.textMuted(), List.of(
                Component.m_237115_("gui.krypton_hybrid.dash.live.title"),
                Component.m_237115_("gui.krypton_hybrid.dash.live.desc")
        ));
        long rtt = KryptonStatsClientController.lastRoundTripMs();
        // RTT appears only once a positive round trip has been measured, and only if the whole
        // text fits before pillLimit; otherwise it is left out rather than truncated.
        if (rtt > 0L) {
            String text = "RTT " + rtt + " ms";
            if (x + this.f_96547_.m_92895_(text) <= pillLimit) {
                g.drawString(this.f_96547_, text, x + 2, ty, c.textMuted(), false);
            }
        }
    }

    /**
     * Each tab is its measured label width plus 12 px, with 2 px between tabs. Each tab adds a Hit
     * that selects it, closes settings and resets mod scrolling. One shared underline then eases
     * toward the active tab; it is skipped while settings are open because no tab is active then.
     */
    private void renderTabs(KryptonGuiGraphics g) {
        UITheme.ColorPalette c = UITheme.colors();
        int y = this.py + HEADER_H;
        Shapes.hairline(g, this.px + PAD, this.px + this.pw - PAD, y + TABS_H - 0.5f, UITheme.withAlpha(c.divider(), 160));

        int x = this.px + PAD;
        float activeX = -1f;
        float activeW = 0f;
        for (Tab t : Tab.values()) {
            String label = translate("gui.krypton_hybrid.dash.tab." + t.name().toLowerCase(Locale.ROOT));
            int w = this.f_96547_.m_92895_(label) + 12;
            boolean active = t == this.tab && !this.settingsOpen;
            float hover = this.anim.hover("tab." + t.name(), inside(x, y, w, TABS_H - 1));
            // The hover background is only drawn for inactive tabs, and only once the hover
            // animation is visible (above 0.01).
            if (!active && hover > 0.01f) {
                Shapes.roundRect(g, x + 1, y + 1, w - 2, TABS_H - 5, 4, UITheme.withAlpha(c.accent(), (int) (38 * hover)));
            }
            int color = active ? c.textPrimary() : UITheme.lerpColor(c.textSecondary(), c.accentLight(), hover);
            g.drawString(this.f_96547_, label, x + 6, y + 3, color, false);
            if (active) {
                activeX = x + 4;
                activeW = w - 8;
            }
            // The lambda captures the loop variable t, so each Hit selects its own tab even though
            // the list is rebuilt every frame.
            this.hits.add(new Hit(x, y, w, TABS_H, () -> {
                this.tab = t;
                this.settingsOpen = false;
                this.modScroll = 0;
            }));
            x += w + 2;
        }

        if (activeX >= 0f) {
            // The underline's target is the active tab inset 4 px on each side; position and width
            // ease toward it, so switching tabs slides the bar instead of jumping.
            float ux = this.anim.approach("tab.underline.x", activeX, 18f);
            float uw = this.anim.approach("tab.underline.w", activeW, 18f);
            Shapes.pill(g, ux, y + TABS_H - 2.5f, uw, 2.5f, c.accent());
        }
    }

    /**
     * The left text is the snapshot uptime, or a scope note when there is no snapshot. It is
     * truncated to the width left after the right-aligned key hint and an 8 px gap, so the hint
     * always stays whole.
     */
    private void renderFooter(KryptonGuiGraphics g, StatsSnapshotPayload snap) {
        UITheme.ColorPalette c = UITheme.colors();
        int y = this.py + this.ph - FOOTER_H;
        Shapes.hairline(g, this.px + PAD, this.px + this.pw - PAD, y - 3, UITheme.withAlpha(c.divider(), 128));
        String left = snap == null
                ? translate("gui.krypton_hybrid.dash.footer.scope")
                : Component.m_237110_("gui.krypton_hybrid.dash.footer.uptime", Fmt.duration(snap.elapsedSeconds())).getString();
        String right = Component.m_237110_("gui.krypton_hybrid.dash.footer.keys", KryptonStatsClientController.openStatsKey().m_90863_()).getString();
        int rightW = this.f_96547_.m_92895_(right);
        g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, left, this.pw - PAD * 2 - rightW - 8), this.px + PAD, y + 1, c.textMuted(), false);
        g.drawString(this.f_96547_, right, this.px + this.pw - PAD - rightW, y + 1, c.textMuted(), false);
    }

    // ----------------------------------------------------------------- overview

    private void renderOverview(KryptonGuiGraphics g, StatsSnapshotPayload snap) {
        // Overview body: four KPI cards, then the outgoing wire-versus-original chart with the
        // top-mods card beside it when wide, and a strip of key statistics along the bottom edge.
        UITheme.ColorPalette c = UITheme.colors();
        // Null until the history holds a sample; in that case the three rate cards fall back to
        // the snapshot's lifetime averages, prefixed with "~".
        KryptonStatsHistory.Sample live = KryptonStatsHistory.latest();

        // ---- KPI cards ----
        int cols = this.cw >= 380 ? 4 : 2;
        int gap = 6;
        int cardW = (this.cw - gap * (cols - 1)) / cols;
        int cardH = 36;

        String approx = "~"; // marks lifetime-average fallbacks when no live sample exists
        String[] labels = {"gui.krypton_hybrid.dash.kpi.saving", "gui.krypton_hybrid.dash.kpi.out", "gui.krypton_hybrid.dash.kpi.in", "gui.krypton_hybrid.dash.kpi.pps"};
        String[] values = {
                Fmt.percent(snap.savingPercent()),
                live != null ? Fmt.rate(live.outWireBps()) : approx + Fmt.rate(snap.wireBytesPerSecond()),
                live != null ? Fmt.rate(live.inBps()) : approx + Fmt.rate(snap.receivedBytesPerSecond()),
                live != null ? Fmt.perSecond(live.outPps()) : approx + Fmt.perSecond(snap.packetsSentPerSecond())
        };
        // Only the saving card is coloured by quality: 30% or more is success, 10% to under 30% is
        // warning, and below 10% is danger.
        int[] colors = {
                qualityColor(snap.savingPercent(), 30.0, 10.0),
                c.accent(), c.accentTertiary(), c.accentLight()
        };
        double[][] series = {
                KryptonStatsHistory.series(KryptonStatsHistory.Field.SAVING),
                KryptonStatsHistory.series(KryptonStatsHistory.Field.OUT_WIRE),
                KryptonStatsHistory.series(KryptonStatsHistory.Field.IN),
                KryptonStatsHistory.series(KryptonStatsHistory.Field.OUT_PPS)
        };
        // The history version is passed to Charts together with a per-card slot name; these slots
        // use the "dash." prefix that m_7861_ releases from GeometryCache.
        long dataVersion = KryptonStatsHistory.version();
        for (int i = 0; i < 4; i++) {
            // Card i goes in column i % cols and row i / cols; with 2 columns, card 3 lands in
            // column 1, row 1.
            int x = this.cx + (i % cols) * (cardW + gap);
            int y = this.cy + (i / cols) * (cardH + gap);
            float hover = this.anim.hover("kpi." + i, inside(x, y, cardW, cardH));
            Shapes.roundRect(g, x, y, cardW, cardH, CARD_RADIUS, cardBackground());
            if (hover > 0.01f) {
                // The coloured outline only appears while the card is hovered, fading with the
                // hover value.
                Shapes.roundRectStroke(g, x, y, cardW, cardH, 5, stroke(), UITheme.withAlpha(colors[i], (int) (176 * hover)));
            }
            g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, translate(labels[i]), cardW - 10), x + 6, y + 4, c.textMuted(), false);
            Component value = Component.m_237113_(Fmt.truncate(this.f_96547_, values[i], cardW - 12)).m_130940_(ChatFormatting.BOLD);
            // Only the saving value takes its quality colour; the other values use the primary
            // text colour.
            g.drawString(this.f_96547_, value, x + 6, y + 14, i == 0 ? colors[0] : c.textPrimary(), false);
            Charts.sparkline(g, "dash.kpi." + i, dataVersion, x + 6, y + 26, cardW - 12, 7, series[i], colors[i]);
            if (inside(x, y, cardW, cardH)) {
                this.tooltip = List.of(Component.m_237115_(labels[i]), Component.m_237115_(labels[i] + ".desc"));
            }
        }

        // Ceiling of 4 / cols: 1 row when 4 across, 2 rows in the 2x2 grid, so top starts 42 or 84
        // px below cy.
        int rows = (4 + cols - 1) / cols;
        int top = this.cy + rows * (cardH + gap);

        // ---- bottom strip: key stats ----
        int stripY = this.cy + this.ch - 10;
        // Space between the cards and the strip, less a 6 px gap. With ch 152 and two rows, top =
        // cy + 84 and stripY = cy + 142, so boxH = 52.
        int boxH = stripY - 6 - top;

        // ---- wire vs original chart + top mods ----
        boolean wide = this.cw >= 380;
        int chartW = wide ? (int) (this.cw * 0.6f) : this.cw;
        String chartTitle = Component.m_237110_("gui.krypton_hybrid.dash.chart.out", KryptonStatsHistory.spanSeconds()).getString();
        renderRateChart(g, "dash.chart.out", this.cx, top, chartW, boxH, chartTitle,
                new double[][]{KryptonStatsHistory.series(KryptonStatsHistory.Field.OUT_WIRE),
                        KryptonStatsHistory.series(KryptonStatsHistory.Field.OUT_ORIGINAL)},
                new int[]{c.accent(), c.textMuted()}, new String[]{"gui.krypton_hybrid.dash.legend.wire", "gui.krypton_hybrid.dash.legend.original"}, true);
        if (wide) {
            int bx = this.cx + chartW + gap;
            int bw = this.cw - chartW - gap;
            renderTopMods(g, snap, bx, top, bw, boxH);
        }

        long totalEvents = snap.securityTotalEvents();
        String[] stripText = {
                Component.m_237110_("gui.krypton_hybrid.dash.strip.flush",
                        String.format(Locale.ROOT, "%.1f", snap.packetsPerFlush())).getString(),
                Component.m_237110_("gui.krypton_hybrid.dash.strip.coalesce", Fmt.percent(snap.coalesceDropRatePercent())).getString(),
                Component.m_237110_("gui.krypton_hybrid.dash.strip.avg",
                        Fmt.bytes(snap.averageOriginalPacketBytes()), Fmt.bytes(snap.averageWirePacketBytes())).getString(),
                Component.m_237110_("gui.krypton_hybrid.dash.strip.security", Fmt.count(totalEvents)).getString()
        };
        int x = this.cx;
        // Strip items are placed left to right with 12 px spacing. The loop stops at the first
        // item that would pass the right edge, so later items are dropped even if they are
        // shorter.
        for (int i = 0; i < stripText.length; i++) {
            // The fourth item (security events) is green at zero and warning-coloured otherwise;
            // the other items use the secondary text colour.
            int color = i == 3 ? (totalEvents == 0L ? c.successColor() : c.warningColor()) : c.textSecondary();
            if (x + this.f_96547_.m_92895_(stripText[i]) > this.cx + this.cw) {
                break;
            }
            g.drawString(this.f_96547_, stripText[i], x, stripY, color, false);
            x += this.f_96547_.m_92895_(stripText[i]) + 12;
        }
    }

    /**
     * Card listing the snapshot's top mods by bytes, one 13 px row each below an 18 px title band,
     * with name, share bar and percentage; rows beyond the card height are not drawn.
     */
    private void renderTopMods(KryptonGuiGraphics g, StatsSnapshotPayload snap, int x, int y, int w, int h) {
        UITheme.ColorPalette c = UITheme.colors();
        Shapes.roundRect(g, x, y, w, h, CARD_RADIUS, cardBackground());
        g.drawString(this.f_96547_, translate("gui.krypton_hybrid.dash.topmods"), x + 6, y + 5, c.textSecondary(), false);
        // Re-sorted only when the snapshot actually changed, not every frame.
        if (snap != this.topModsSnapshot) {
            List<StatsSnapshotPayload.ModEntry> sorted = new ArrayList<>(snap.topMods());
            sorted.sort(Comparator.comparingLong(StatsSnapshotPayload.ModEntry::bytes).reversed());
            this.topModsCache = sorted;
            this.topModsSnapshot = snap;
        }
        List<StatsSnapshotPayload.ModEntry> mods = this.topModsCache;
        // A floor of 1 keeps the share division defined when no mod bytes are tracked; shares of
        // entries with zero bytes are then 0.
        long total = Math.max(1L, snap.totalTrackedModBytes());
        int rowH = 13;
        // Rows that fit under the title band: h 52 gives (52 - 18) / 13 = 2 rows, and a card
        // shorter than 18 px gives 0.
        int maxRows = Math.max(0, (h - 18) / rowH);
        if (mods.isEmpty()) {
            g.drawString(this.f_96547_, translate("gui.krypton_hybrid.dash.mods.empty"), x + 6, y + 20, c.textMuted(), false);
            return;
        }
        // The name column takes two fifths of the inner width, but never less than 40 px.
        int nameW = Math.max(40, (w - 12) * 2 / 5);
        for (int i = 0; i < Math.min(maxRows, mods.size()); i++) {
            StatsSnapshotPayload.ModEntry e = mods.get(i);
            int ry = y + 18 + i * rowH;
            double share = (double) e.bytes() / total;
            String pct = Fmt.percent(share * 100.0);
            int pctW = this.f_96547_.m_92895_(pct);
            g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, e.modId(), nameW - 4), x + 6, ry, c.textPrimary(), false);
            int barX = x + 6 + nameW;
            // The bar gets what remains between the name column and the right-aligned percentage,
            // and is drawn only if that is wider than 8 px.
            int barW = w - 12 - nameW - pctW - 6;
            if (barW > 8) {
                Charts.bar(g, barX, ry + 2, barW, 4, share, c.accent());
            }
            g.drawString(this.f_96547_, pct, x + w - 6 - pctW, ry, c.textSecondary(), false);
            // The hover area starts 2 px above the text row so the row's full height responds; the
            // rank passed is 1-based.
            if (inside(x, ry - 2, w, rowH)) {
                this.tooltip = modTooltip(i + 1, e, snap);
            }
        }
    }

    /** A small labelled line chart with a legend; caller knows the panel rect. */
    private void renderRateChart(KryptonGuiGraphics g, String slot, int x, int y, int w, int h, String title,
            double[][] series, int[] colors, String[] legendKeys, boolean bytes) {
        // Legend entries are placed right to left from 6 px inside the right edge: the text, a 7
        // px colour swatch 10 px before it, then 6 px of spacing. The title is truncated to half
        // the card width to leave room for them.
        UITheme.ColorPalette c = UITheme.colors();
        Shapes.roundRect(g, x, y, w, h, CARD_RADIUS, cardBackground());
        g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, title, w / 2), x + 6, y + 5, c.textSecondary(), false);
        // legend entries right-aligned
        int lx = x + w - 6;
        for (int i = legendKeys.length - 1; i >= 0; i--) {
            String text = translate(legendKeys[i]);
            int tw = this.f_96547_.m_92895_(text);
            lx -= tw;
            g.drawString(this.f_96547_, text, lx, y + 5, c.textMuted(), false);
            lx -= 10;
            Shapes.pill(g, lx, y + 7.5f, 7, 2.5f, colors[i]);
            lx -= 6;
        }
        int chartX = x + 6;
        int chartY = y + 17;
        int chartW = w - 12;
        int chartH = h - 22;
        // Cards shorter than 34 px (chartH under 12) show only the title and legend.
        if (chartH < 12) {
            return;
        }
        // A line needs at least two history samples, so a placeholder is shown until then.
        if (KryptonStatsHistory.size() < 2) {
            drawCentered(g, translate("gui.krypton_hybrid.dash.chart.collecting"), x + w / 2, chartY + chartH / 2 - 4, c.textMuted());
            return;
        }
        // The largest value across all series is rounded up by niceMax. The result sets the
        // chart's vertical scale and is printed at the top-left as a byte rate or a per-second
        // count, depending on bytes.
        double max = Charts.niceMax(Charts.max(series));
        Charts.lineChart(g, slot, KryptonStatsHistory.version(), chartX, chartY, chartW, chartH, max, series, colors);
        String axis = bytes ? Fmt.rate(max) : Fmt.perSecond(max);
        g.drawString(this.f_96547_, axis, chartX + 2, chartY + 1, UITheme.withAlpha(c.textMuted(), 192), false);
    }

    // ------------------------------------------------------------------ traffic

    private void renderTraffic(KryptonGuiGraphics g, StatsSnapshotPayload snap) {
        // Traffic body: packet-rate chart at the top, outgoing and incoming metric columns in the
        // middle, and three percentage meters along the bottom.
        UITheme.ColorPalette c = UITheme.colors();
        KryptonStatsHistory.Sample live = KryptonStatsHistory.latest();
        int gap = 6;

        // Bottom strip space: the three percentage meters.
        int meterH = 26;
        // The chart gets ch - 134 px, kept between 40 and 40% of ch. A ch of 152 gives 18, raised
        // to 40; a ch of 262 gives 128, capped at 104.
        int chartH = clamp(this.ch - 96 - gap - meterH - gap, 40, this.ch * 40 / 100);

        // ---- packet-rate chart ----
        String chartTitle = Component.m_237110_("gui.krypton_hybrid.dash.chart.pps", KryptonStatsHistory.spanSeconds()).getString();
        renderRateChart(g, "dash.chart.pps", this.cx, this.cy, this.cw, chartH, chartTitle,
                new double[][]{KryptonStatsHistory.series(KryptonStatsHistory.Field.OUT_PPS),
                        KryptonStatsHistory.series(KryptonStatsHistory.Field.IN_PPS)},
                new int[]{c.accent(), c.accentTertiary()}, new String[]{"gui.krypton_hybrid.dash.legend.out", "gui.krypton_hybrid.dash.legend.in"}, false);

        // ---- two columns: outgoing / incoming ----
        int colTop = this.cy + chartH + gap;
        // The columns take the height between the chart and the meters; metricRows stops drawing
        // rows that would pass the column's bottom edge.
        int colH = this.ch - chartH - gap - meterH - gap;
        int colW = (this.cw - gap) / 2;

        sectionBox(g, this.cx, colTop, colW, colH, "gui.krypton_hybrid.dash.section.out");
        metricRows(g, this.cx + 6, colTop + 17, colW - 12, colTop + colH - 2, List.of(
                new MetricRow("gui.krypton_hybrid.dash.m.live_rate", live != null ? Fmt.rate(live.outWireBps()) : "--", c.accentLight()),
                new MetricRow("gui.krypton_hybrid.dash.m.original_total", Fmt.bytes(snap.bytesSentOriginal()), c.textPrimary()),
                new MetricRow("gui.krypton_hybrid.dash.m.wire_total", Fmt.bytes(snap.bytesSentWire()), c.textPrimary()),
                new MetricRow("gui.krypton_hybrid.dash.m.saved", Fmt.bytes(snap.savedBytes()) + " (" + Fmt.percent(snap.savingPercent()) + ")",
                        qualityColor(snap.savingPercent(), 30.0, 10.0)),
                new MetricRow("gui.krypton_hybrid.dash.m.ratio", String.format(Locale.ROOT, "%.3f", snap.compressionRatio()), c.textPrimary()),
                new MetricRow("gui.krypton_hybrid.dash.m.avg_packet",
                        Fmt.bytes(snap.averageOriginalPacketBytes()) + " \u2192 " + Fmt.bytes(snap.averageWirePacketBytes()), c.textPrimary()),
                new MetricRow("gui.krypton_hybrid.dash.m.packets", Fmt.count(snap.packetsSent()), c.textPrimary())
        ));

        int rx = this.cx + colW + gap;
        sectionBox(g, rx, colTop, colW, colH, "gui.krypton_hybrid.dash.section.in");
        metricRows(g, rx + 6, colTop + 17, colW - 12, colTop + colH - 2, List.of(
                new MetricRow("gui.krypton_hybrid.dash.m.live_rate", live != null ? Fmt.rate(live.inBps()) : "--", c.accentLight()),
                new MetricRow("gui.krypton_hybrid.dash.m.received_total", Fmt.bytes(snap.bytesReceived()), c.textPrimary()),
                new MetricRow("gui.krypton_hybrid.dash.m.packets", Fmt.count(snap.packetsReceived()), c.textPrimary()),
                new MetricRow("gui.krypton_hybrid.dash.m.avg_packet_in", Fmt.bytes(snap.averageReceivedPacketBytes()), c.textPrimary()),
                new MetricRow("gui.krypton_hybrid.dash.m.lifetime_rate", Fmt.rate(snap.receivedBytesPerSecond()), c.textSecondary())
        ));

        // ---- percentage meters ----
        int my = this.cy + this.ch - meterH;
        // Three equal meters with two 6 px gaps between them.
        int mw = (this.cw - gap * 2) / 3;
        // Flush saving is green at 80% and above and warning-coloured from 50%; coverage uses 85%
        // and 60%.
        meter(g, this.cx, my, mw, "gui.krypton_hybrid.dash.meter.flush", snap.flushSavingPercent(),
                qualityColor(snap.flushSavingPercent(), 80.0, 50.0));
        meter(g, this.cx + mw + gap, my, mw, "gui.krypton_hybrid.dash.meter.coalesce", snap.coalesceDropRatePercent(), c.accentLight());
        meter(g, this.cx + (mw + gap) * 2, my, mw, "gui.krypton_hybrid.dash.meter.coverage", snap.trackedCoveragePercent(),
                qualityColor(snap.trackedCoveragePercent(), 85.0, 60.0));
    }

    /**
     * The label is truncated to leave room for the right-aligned value, and the bar fills percent
     * / 100 of the width. The hover area is 18 px tall so it covers both the text and the bar
     * below it.
     */
    private void meter(KryptonGuiGraphics g, int x, int y, int w, String key, double percent, int color) {
        UITheme.ColorPalette c = UITheme.colors();
        String value = Fmt.percent(percent);
        int vw = this.f_96547_.m_92895_(value);
        g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, translate(key), w - vw - 6), x, y, c.textSecondary(), false);
        g.drawString(this.f_96547_, value, x + w - vw, y, c.textPrimary(), false);
        Charts.bar(g, x, y + 12, w, 5, percent / 100.0, color);
        if (inside(x, y, w, 18)) {
            this.tooltip = List.of(Component.m_237115_(key), Component.m_237115_(key + ".desc"));
        }
    }

    // ------------------------------------------------------------------- mods

    private void renderMods(KryptonGuiGraphics g, StatsSnapshotPayload snap) {
        // Mods body: filter outline, totals, sortable column header, then a clipped, scrollable
        // list of the filtered mods with alternating row shading and an eased scrollbar thumb. It
        // also records the list rectangle in modListX through modListH for the wheel handler.
        UITheme.ColorPalette c = UITheme.colors();

        // filter box (the EditBox itself is positioned over this rect)
        int boxW = 120;
        // The outline eases toward the accent colour while the box has focus and back when it
        // loses it.
        float focus = this.anim.approach("filter.focus", this.modFilter.m_93696_() ? 1f : 0f, 14f);
        float hoverBox = this.anim.hover("filter.hover", inside(this.cx, this.cy, boxW, 15));
        Shapes.roundRect(g, this.cx, this.cy, boxW, 15, 7.5f, cardBackground());
        Shapes.roundRectStroke(g, this.cx, this.cy, boxW, 15, 7.5f, stroke(),
                UITheme.lerpColor(UITheme.withAlpha(c.widgetBorder(), 192 + (int) (48 * hoverBox)), c.accent(), focus));
        // The placeholder appears only while the box is empty and unfocused, at the offset where
        // the box's own text would be.
        if (this.modFilterText.isEmpty() && !this.modFilter.m_93696_()) {
            g.drawString(this.f_96547_, translate("gui.krypton_hybrid.dash.mods.filter"), this.cx + 4, this.cy + 4, c.textMuted(), false);
        }

        List<StatsSnapshotPayload.ModEntry> mods = filteredMods(snap);

        // totals right-aligned opposite the box
        String totals = Component.m_237110_("gui.krypton_hybrid.dash.mods.totals",
                snap.trackedModCount(), Fmt.bytes(snap.totalTrackedModBytes())).getString();
        int tw = this.f_96547_.m_92895_(totals);
        g.drawString(this.f_96547_, totals, this.cx + this.cw - tw, this.cy + 4, c.textMuted(), false);

        // column header
        int headerY = this.cy + 20;
        // Fixed widths for the numeric columns; the name column takes the rest. A cw of 375 leaves
        // nameW = 375 - 226 - 8 = 141.
        int pctW = 74;
        int bytesW = 54;
        int packetsW = 54;
        int avgW = 44;
        int nameW = this.cw - pctW - bytesW - packetsW - avgW - 8;
        int colName = this.cx + 4;
        int colBytes = colName + nameW;
        int colPct = colBytes + bytesW;
        int colPackets = colPct + pctW;
        int colAvg = colPackets + packetsW;
        sortHeader(g, colName, headerY, nameW, "gui.krypton_hybrid.dash.mods.col.name", ModSort.NAME, false);
        sortHeader(g, colBytes, headerY, bytesW, "gui.krypton_hybrid.dash.mods.col.bytes", ModSort.BYTES, true);
        // The share column is a plain label because share orders the same way as bytes.
        g.drawString(this.f_96547_, translate("gui.krypton_hybrid.dash.mods.col.share"), colPct + 4, headerY, c.textMuted(), false);
        sortHeader(g, colPackets, headerY, packetsW, "gui.krypton_hybrid.dash.mods.col.packets", ModSort.PACKETS, true);
        sortHeader(g, colAvg, headerY, avgW, "gui.krypton_hybrid.dash.mods.col.avg", ModSort.AVG, true);
        Shapes.hairline(g, this.cx, this.cx + this.cw, headerY + 11, UITheme.withAlpha(c.divider(), 160));

        // rows
        this.modListX = this.cx;
        this.modListY = headerY + 14;
        this.modListW = this.cw;
        // The list runs from 14 px under the header to the bottom of the content rectangle.
        this.modListH = this.cy + this.ch - this.modListY;
        int rowH = 13;
        // At least one row is treated as visible, so maxScroll stays finite even on a tiny panel.
        int visible = Math.max(1, this.modListH / rowH);
        int maxScroll = Math.max(0, mods.size() - visible);
        // Clamping here handles both wheel overshoot and a list that shrank because of a new
        // filter or snapshot.
        this.modScroll = clamp(this.modScroll, 0, maxScroll);

        if (mods.isEmpty()) {
            String empty = translate(this.modFilterText.isEmpty() ? "gui.krypton_hybrid.dash.mods.empty" : "gui.krypton_hybrid.dash.mods.no_match");
            drawCentered(g, empty, this.cx + this.cw / 2, this.modListY + 12, c.textMuted());
            return;
        }

        long totalBytes = Math.max(1L, snap.totalTrackedModBytes());
        boolean scrollbar = mods.size() > visible;
        // When a scrollbar is needed, rows give up 6 px on the right for its 3 px track.
        int rowW = this.cw - (scrollbar ? 6 : 0);
        g.enableScissor(this.modListX, this.modListY, this.modListX + rowW, this.modListY + this.modListH);
        for (int i = 0; i < visible && this.modScroll + i < mods.size(); i++) {
            int idx = this.modScroll + i;
            StatsSnapshotPayload.ModEntry e = mods.get(idx);
            int ry = this.modListY + i * rowH;
            boolean hover = inside(this.modListX, ry, rowW, rowH);
            float hoverAnim = this.anim.hover("mod." + e.modId(), hover);
            // Shading uses the absolute index, not the on-screen position, so stripes stay with
            // their rows while scrolling.
            if ((idx & 1) == 0) {
                Shapes.roundRect(g, this.cx, ry, rowW, rowH - 1, 3, UITheme.withAlpha(c.widgetBg(), 80));
            }
            if (hoverAnim > 0.01f) {
                Shapes.roundRect(g, this.cx, ry, rowW, rowH - 1, 3, UITheme.withAlpha(c.accent(), (int) (52 * hoverAnim)));
            }
            double share = (double) e.bytes() / totalBytes;
            double avg = e.packets() == 0L ? 0.0 : (double) e.bytes() / e.packets();
            int ty = ry + 3;
            g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, e.modId(), nameW - 6), colName, ty, c.textPrimary(), false);
            g.drawString(this.f_96547_, Fmt.bytes(e.bytes()), colBytes, ty, c.textPrimary(), false);
            String pct = Fmt.percent(share * 100.0);
            int pctTextW = this.f_96547_.m_92895_(pct);
            // The bar fills the share column minus the percentage text and margins.
            Charts.bar(g, colPct + 4, ry + 4, pctW - pctTextW - 12, 4, share, c.accent());
            g.drawString(this.f_96547_, pct, colPct + pctW - pctTextW - 4, ty, c.textSecondary(), false);
            g.drawString(this.f_96547_, Fmt.count(e.packets()), colPackets, ty, c.textSecondary(), false);
            g.drawString(this.f_96547_, Fmt.bytes(avg), colAvg, ty, c.textSecondary(), false);
            if (hover) {
                this.tooltip = modTooltip(idx + 1, e, snap);
            }
        }
        g.disableScissor();
        if (scrollbar) {
            int trackX = this.cx + this.cw - 3;
            Shapes.pill(g, trackX, this.modListY, 3, this.modListH, c.scrollbarTrack());
            // The thumb height is proportional to the visible fraction, with a 12 px minimum. A
            // 104 px list showing 8 of 20 mods gives 104 * 8 / 20 = 41.6 px.
            float thumbH = Math.max(12f, this.modListH * visible / (float) mods.size());
            // The offset is proportional to scroll / maxScroll: continuing that example, maxScroll
            // 12 and modScroll 6 give 31.2 px below modListY. The divisor floor of 1 guards
            // against a maxScroll of 0.
            float targetY = this.modListY + (this.modListH - thumbH) * this.modScroll / Math.max(1, maxScroll);
            float thumbY = this.anim.approach("mods.thumb", targetY, 20f);
            Shapes.pill(g, trackX, thumbY, 3, thumbH, c.scrollbarThumb());
        }
    }

    /**
     * Clicking the active column flips the direction. Clicking another column selects it and
     * starts descending when descendingFirst is set (bytes, packets, average), ascending for the
     * name. Either way the list jumps back to the top.
     */
    private void sortHeader(KryptonGuiGraphics g, int x, int y, int w, String key, ModSort sort, boolean descendingFirst) {
        UITheme.ColorPalette c = UITheme.colors();
        boolean active = this.modSort == sort;
        String label = translate(key);
        if (active) {
            // The arrow marks the direction of the active column only.
            label += this.modSortAscending ? " \u25b2" : " \u25bc";
        }
        float hover = this.anim.hover("sort." + sort.name(), inside(x, y - 2, w, 12));
        int color = active ? c.accentLight() : UITheme.lerpColor(c.textMuted(), c.textPrimary(), hover);
        g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, label, w - 4), x, y, color, false);
        this.hits.add(new Hit(x, y - 2, w, 12, () -> {
            if (this.modSort == sort) {
                this.modSortAscending = !this.modSortAscending;
            } else {
                this.modSort = sort;
                this.modSortAscending = !descendingFirst;
            }
            this.modScroll = 0;
        }));
    }

    /** Filter + sort over the latest snapshot's top-mod list. */
    private List<StatsSnapshotPayload.ModEntry> filteredMods(StatsSnapshotPayload snap) {
        // Returns the cached list while the snapshot object, filter text, sort column and
        // direction all match the previous call; any change rebuilds the list. Because the keys
        // are stored before rebuilding, the next frame hits the cache.
        if (snap == this.modsSnapshot && this.modFilterText.equals(this.modsFilter)
                && this.modSort == this.modsSort && this.modSortAscending == this.modsAscending) {
            return this.modsCache;
        }
        this.modsSnapshot = snap;
        this.modsFilter = this.modFilterText;
        this.modsSort = this.modSort;
        this.modsAscending = this.modSortAscending;
        // A case-insensitive substring match on the trimmed filter; a blank filter keeps every
        // entry.
        String needle = this.modFilterText.trim().toLowerCase(Locale.ROOT);
        List<StatsSnapshotPayload.ModEntry> mods = new ArrayList<>();
        for (StatsSnapshotPayload.ModEntry e : snap.topMods()) {
            if (!needle.isEmpty() && !e.modId().toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            mods.add(e);
        }
        // List.sort is stable, so entries with equal keys keep their snapshot order in both
        // directions.
        Comparator<StatsSnapshotPayload.ModEntry> cmp = switch (this.modSort) {
            case NAME -> Comparator.comparing(StatsSnapshotPayload.ModEntry::modId, String.CASE_INSENSITIVE_ORDER);
            case BYTES -> Comparator.comparingLong(StatsSnapshotPayload.ModEntry::bytes);
            case PACKETS -> Comparator.comparingLong(StatsSnapshotPayload.ModEntry::packets);
            case AVG -> Comparator.comparingDouble(e -> e.packets() == 0L ? 0.0 : (double) e.bytes() / e.packets());
        };
        mods.sort(this.modSortAscending ? cmp : cmp.reversed());
        this.modsCache = mods;
        return mods;
    }

    /**
     * Builds the hover lines for one mod: 1-based rank and id, bytes and packets with their share
     * of the tracked totals, and average packet size. Totals are floored at 1 so zero totals give
     * 0% instead of a division by zero.
     */
    private List<Component> modTooltip(int rank, StatsSnapshotPayload.ModEntry e, StatsSnapshotPayload snap) {
        double byteShare = e.bytes() * 100.0 / Math.max(1L, snap.totalTrackedModBytes());
        double packetShare = e.packets() * 100.0 / Math.max(1L, snap.totalTrackedModPackets());
        double avg = e.packets() == 0L ? 0.0 : (double) e.bytes() / e.packets();
        return List.of(
                Component.m_237110_("gui.krypton_hybrid.dash.mods.tip.title", rank, e.modId()),
                Component.m_237110_("gui.krypton_hybrid.dash.mods.tip.bytes", Fmt.bytes(e.bytes()), Fmt.percent(byteShare)),
                Component.m_237110_("gui.krypton_hybrid.dash.mods.tip.packets", Fmt.count(e.packets()), Fmt.percent(packetShare)),
                Component.m_237110_("gui.krypton_hybrid.dash.mods.tip.avg", Fmt.bytes(avg)));
    }

    // --------------------------------------------------------------- security

    private record Counter(String key, long value, boolean severe) {
    }

    private void renderSecurity(KryptonGuiGraphics g, StatsSnapshotPayload snap) {
        // Security body: a status banner with the enabled state and event total, a grid of
        // thirteen counters, and a client diagnostics line pinned to the bottom of the content.
        UITheme.ColorPalette c = UITheme.colors();

        // ---- status banner ----
        int bannerH = 26;
        Shapes.roundRect(g, this.cx, this.cy, this.cw, bannerH, CARD_RADIUS, cardBackground());
        boolean on = snap.securityEnabled();
        String status = translate(on ? "gui.krypton_hybrid.dash.sec.on" : "gui.krypton_hybrid.dash.sec.off");
        int statusColor = on ? c.successColor() : c.dangerColor();
        // The total text starts 6 px past the x that pill returns, so it always follows the status
        // pill whatever its translated width.
        int sx = pill(g, this.cx + 6, this.cy + 9, this.cx + this.cw, status, statusColor, List.of(
                Component.m_237115_("gui.krypton_hybrid.dash.sec.status.title"),
                Component.m_237115_("gui.krypton_hybrid.dash.sec.status.desc")));
        long total = snap.securityTotalEvents();
        Component totalText = Component.m_237110_("gui.krypton_hybrid.dash.sec.total", Fmt.count(total)).m_130940_(ChatFormatting.BOLD);
        g.drawString(this.f_96547_, totalText, sx + 6, this.cy + 9, total == 0L ? c.textPrimary() : c.warningColor(), false);
        String since = translate("gui.krypton_hybrid.dash.sec.since");
        g.drawString(this.f_96547_, since, this.cx + this.cw - 6 - this.f_96547_.m_92895_(since), this.cy + 9, c.textMuted(), false);

        // ---- counters grid ----
        Counter[] counters = {
                new Counter("rate_limited", snap.secConnectionsRateLimited(), false),
                new Counter("status_dropped", snap.secStatusRequestsDropped(), false),
                new Counter("legacy_dropped", snap.secLegacyQueriesDropped(), false),
                new Counter("handshake_rejected", snap.secHandshakesRejected(), false),
                new Counter("timeouts", snap.secTimeouts(), false),
                new Counter("size_rejected", snap.secPacketsSizeRejected(), true),
                new Counter("read_limit", snap.secReadLimitRejected(), true),
                new Counter("null_frames", snap.secNullFramesDropped(), false),
                new Counter("decomp_bombs", snap.secDecompressionBombs(), true),
                new Counter("anomaly_events", snap.secAnomalyEvents(), false),
                new Counter("anomaly_disconnects", snap.secAnomalyDisconnects(), true),
                new Counter("writes_dropped", snap.secWritesDropped(), true),
                new Counter("watermark", snap.secWatermarkBreaches(), false)
        };
        // The diagnostics line sits 9 px above the content bottom; the grid fills the space
        // between the banner and that line.
        int diagY = this.cy + this.ch - 9;
        int gridTop = this.cy + bannerH + 6;
        int cols = this.cw >= 330 ? 3 : 2;
        // Thirteen counters give 5 rows with 3 columns (330 px or wider) and 7 rows with 2
        // columns.
        int rows = (counters.length + cols - 1) / cols;
        int gap = 6;
        int cellW = (this.cw - gap * (cols - 1)) / cols;
        // Rows share the available height, kept between 10 and 14 px. With ch 152 the space is 105
        // px, so 5 rows get 21, capped to 14.
        int cellH = clamp((diagY - 6 - gridTop) / rows, 10, 14);
        // Text sits 2 px down in rows of 12 px or more and 1 px down in shorter rows.
        int textOffset = cellH >= 12 ? 2 : 1;
        for (int i = 0; i < counters.length; i++) {
            Counter k = counters[i];
            int x = this.cx + (i % cols) * (cellW + gap);
            int y = gridTop + (i / cols) * cellH;
            String key = "gui.krypton_hybrid.dash.sec." + k.key();
            // Zero counts are muted; non-zero counts are danger-coloured when marked severe and
            // warning-coloured otherwise.
            int valueColor = k.value() == 0L ? c.textMuted() : (k.severe() ? c.dangerColor() : c.warningColor());
            String value = Fmt.count(k.value());
            int vw = this.f_96547_.m_92895_(value);
            boolean hover = inside(x, y, cellW, cellH);
            float hoverAnim = this.anim.hover("sec." + k.key(), hover);
            if (hoverAnim > 0.01f) {
                Shapes.roundRect(g, x - 3, y, cellW + 6, cellH - 1, 3, UITheme.withAlpha(c.accent(), (int) (44 * hoverAnim)));
            }
            if (hover) {
                this.tooltip = List.of(Component.m_237115_(key), Component.m_237115_(key + ".desc"));
            }
            g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, translate(key), cellW - vw - 8), x, y + textOffset, c.textSecondary(), false);
            g.drawString(this.f_96547_, value, x + cellW - vw, y + textOffset, valueColor, false);
        }

        Shapes.hairline(g, this.cx, this.cx + this.cw, diagY - 4, UITheme.withAlpha(c.divider(), 128));

        // ---- client diagnostics line ----
        long req = KryptonStatsClientController.snapshotRequestCount();
        long recv = KryptonStatsClientController.snapshotReceiveCount();
        // Reports 100% before any request has been made, and is capped at 100 in case receipts
        // outnumber requests; 9 received for 10 requested gives 90%.
        double success = req == 0L ? 100.0 : Math.min(100.0, recv * 100.0 / req);
        long rtt = KryptonStatsClientController.lastRoundTripMs();
        String diag = Component.m_237110_("gui.krypton_hybrid.dash.client.line",
                rtt > 0L ? (rtt + " ms") : "--", Fmt.count(req), Fmt.count(recv), Fmt.percent(success)).getString();
        g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, diag, this.cw), this.cx, diagY, c.textMuted(), false);
    }

    // --------------------------------------------------------------- settings

    private void renderSettings(KryptonGuiGraphics g) {
        // Rows are laid out downward from cy minus settingsScroll, and each row helper returns the
        // y for the next row. Every change is wrapped in saving, so the client config is written
        // right after it. Afterwards the method records the content height for wheel scrolling and
        // removes hits for rows outside the content rectangle.
        UITheme.ColorPalette c = UITheme.colors();
        int rowH = 14;
        // Marks where this view's hits start in the list, so only those are filtered at the end.
        int firstHit = this.hits.size();
        List<Component> tooltipBefore = this.tooltip;

        int y = this.cy - this.settingsScroll;
        g.drawString(this.f_96547_, translate("gui.krypton_hybrid.dash.settings.dashboard"), this.cx, y, c.textSecondary(), false);
        y += 12;
        y = segmentedRow(g, this.cx, y, this.cw, rowH, "theme", translate("gui.krypton_hybrid.dash.settings.theme"), settingTip("theme"),
                new String[]{translate("gui.krypton_hybrid.dash.settings.theme.dark"), translate("gui.krypton_hybrid.dash.settings.theme.light")},
                UITheme.getMode().ordinal(), saving(i -> UITheme.setMode(UITheme.Mode.values()[i])));
        y = segmentedRow(g, this.cx, y, this.cw, rowH, "opacity", translate("gui.krypton_hybrid.dash.settings.opacity"), settingTip("opacity"),
                percentLabels(OPACITY_STEPS, null), stepIndex(OPACITY_STEPS, UITheme.panelOpacityPercent()),
                saving(i -> UITheme.setPanelOpacityPercent(OPACITY_STEPS[i])));
        y = cycleRow(g, this.cx, y, this.cw, rowH, "config", translate("gui.krypton_hybrid.dash.settings.config"), settingTip("config"),
                translate("gui.krypton_hybrid.dash.settings.config.open"), () -> this.f_96541_.m_91152_(new KryptonConfigScreen(this)));
        y += 6;

        g.drawString(this.f_96547_, translate("gui.krypton_hybrid.dash.settings.hud"), this.cx, y, c.textSecondary(), false);
        y += 12;
        y = toggleRow(g, this.cx, y, this.cw, rowH, "hud_visible", translate("gui.krypton_hybrid.dash.settings.hud_visible"),
                settingTip("hud_visible"), KryptonHudOverlay.isVisible(), saving(KryptonHudOverlay::toggleVisible));
        y = cycleRow(g, this.cx, y, this.cw, rowH, "hud_anchor", translate("gui.krypton_hybrid.dash.settings.hud_anchor"),
                settingTip("hud_anchor"), translate("gui.krypton_hybrid.dash.settings.anchor." + KryptonHudOverlay.anchor().name().toLowerCase(Locale.ROOT)),
                saving(KryptonHudOverlay::cycleAnchor));
        String[] refreshLabels = new String[HUD_REFRESH_STEPS.length];
        int refreshIndex = 0;
        // Selects the largest step not above the current interval: 3000 ms selects index 1 (2 s),
        // and anything below 1000 ms falls back to index 0.
        for (int i = 0; i < HUD_REFRESH_STEPS.length; i++) {
            refreshLabels[i] = Component.m_237110_("gui.krypton_hybrid.dash.settings.seconds", HUD_REFRESH_STEPS[i] / 1000L).getString();
            if (HUD_REFRESH_STEPS[i] <= KryptonHudOverlay.autoRefreshIntervalMs()) {
                refreshIndex = i;
            }
        }
        y = segmentedRow(g, this.cx, y, this.cw, rowH, "hud_refresh", translate("gui.krypton_hybrid.dash.settings.hud_refresh"),
                settingTip("hud_refresh"), refreshLabels, refreshIndex, saving(i -> KryptonHudOverlay.setAutoRefreshIntervalMs(HUD_REFRESH_STEPS[i])));
        y = segmentedRow(g, this.cx, y, this.cw, rowH, "hud_background", translate("gui.krypton_hybrid.dash.settings.hud_background"),
                settingTip("hud_background"), percentLabels(HUD_OPACITY_STEPS, translate("gui.krypton_hybrid.dash.settings.hud_background.clear")),
                stepIndex(HUD_OPACITY_STEPS, KryptonHudOverlay.backgroundOpacityPercent()),
                saving(i -> KryptonHudOverlay.setBackgroundOpacityPercent(HUD_OPACITY_STEPS[i])));
        y = toggleRow(g, this.cx, y, this.cw, rowH, "hud_latency", translate("gui.krypton_hybrid.dash.settings.hud_latency"),
                settingTip("hud_latency"), KryptonHudOverlay.showLatency(), saving(KryptonHudOverlay::toggleShowLatency));
        y = toggleRow(g, this.cx, y, this.cw, rowH, "hud_graph", translate("gui.krypton_hybrid.dash.settings.hud_graph"),
                settingTip("hud_graph"), KryptonHudOverlay.showGraph(), saving(KryptonHudOverlay::toggleShowGraph));
        y = toggleRow(g, this.cx, y, this.cw, rowH, "hud_top_mod", translate("gui.krypton_hybrid.dash.settings.hud_top_mod"),
                settingTip("hud_top_mod"), KryptonHudOverlay.showTopMod(), saving(KryptonHudOverlay::toggleShowTopMod));
        y += 6;

        String hint = translate("gui.krypton_hybrid.dash.settings.saved_hint");
        g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, hint, this.cw), this.cx, y, c.textMuted(), false);
        y += 10;
        // Adding settingsScroll back gives a height that does not depend on the current scroll
        // position.
        this.settingsContentH = y + this.settingsScroll - this.cy;

        // Widgets scrolled out of the viewport must not hit-test or show tooltips.
        this.hits.subList(firstHit, this.hits.size())
                .removeIf(h -> h.y() + h.h() <= this.cy || h.y() >= this.cy + this.ch);
        // Tooltips set by rows are discarded when the pointer is outside the content rectangle,
        // restoring whatever was set before this view drew.
        if (!inside(this.cx, this.cy, this.cw, this.ch)) {
            this.tooltip = tooltipBefore;
        }
    }

    /**
     * Returns a supplier, so the two translated tooltip lines are built only when a row asks for
     * them.
     */
    private java.util.function.Supplier<List<Component>> settingTip(String id) {
        String key = "gui.krypton_hybrid.dash.settings." + id;
        return () -> List.of(Component.m_237115_(key), Component.m_237115_(key + ".desc"));
    }

    /**
     * Runs the change and then saves the client config, so every toggle or cycle is saved
     * immediately.
     */
    private static Runnable saving(Runnable change) {
        return () -> {
            change.run();
            KryptonClientConfig.save();
        };
    }

    private static java.util.function.IntConsumer saving(java.util.function.IntConsumer change) {
        return i -> {
            change.accept(i);
            KryptonClientConfig.save();
        };
    }

    /**
     * For HUD_OPACITY_STEPS with a zero label this gives the clear label, "35%", "70%" and "100%";
     * with a null zeroLabel, 0 becomes "0%".
     */
    private static String[] percentLabels(int[] steps, String zeroLabel) {
        String[] labels = new String[steps.length];
        for (int i = 0; i < steps.length; i++) {
            labels[i] = steps[i] == 0 && zeroLabel != null ? zeroLabel : steps[i] + "%";
        }
        return labels;
    }

    /**
     * Returns the index of the last step not above value, assuming steps are ascending. With
     * OPACITY_STEPS, 80 gives 1 (70%), and any value below 55 gives 0.
     */
    private static int stepIndex(int[] steps, int value) {
        int index = 0;
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] <= value) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Only the sign of delta is used. Over the settings view one notch scrolls 14 px, bounded by
     * the measured content height. Over the mod list one notch moves 3 rows, bounded only below
     * here; renderMods applies the upper bound on the next frame. Otherwise the event goes to
     * super.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.settingsOpen && mouseX >= this.cx && mouseX < this.cx + this.cw && mouseY >= this.cy && mouseY < this.cy + this.ch) {
            int max = Math.max(0, this.settingsContentH - this.ch);
            this.settingsScroll = clamp(this.settingsScroll - (int) Math.signum(delta) * 14, 0, max);
            return true;
        }
        if (!this.settingsOpen && this.tab == Tab.MODS && mouseX >= this.modListX && mouseX < this.modListX + this.modListW
                && mouseY >= this.modListY && mouseY < this.modListY + this.modListH) {
            this.modScroll = Math.max(0, this.modScroll - (int) Math.signum(delta) * 3);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // ------------------------------------------------------------------ helpers

    private void sectionBox(KryptonGuiGraphics g, int x, int y, int w, int h, String titleKey) {
        // Draws a card with its title at +6, +5; callers start metric rows 17 px down to clear the
        // title.
        Shapes.roundRect(g, x, y, w, h, CARD_RADIUS, cardBackground());
        g.drawString(this.f_96547_, translate(titleKey), x + 6, y + 5, UITheme.colors().textSecondary(), false);
    }

    /** A muted label with a right-aligned value; rows fill downward. */
    private record MetricRow(String key, String value, int color) {
    }

    /**
     * Rows are 11 px apart, and drawing stops at the first row whose 9 px of text would pass maxY.
     * Each label is truncated to leave room for its value plus 6 px.
     */
    private void metricRows(KryptonGuiGraphics g, int x, int y, int w, int maxY, List<MetricRow> rows) {
        UITheme.ColorPalette c = UITheme.colors();
        for (MetricRow row : rows) {
            if (y + 9 > maxY) {
                return;
            }
            int vw = this.f_96547_.m_92895_(row.value());
            g.drawString(this.f_96547_, Fmt.truncate(this.f_96547_, translate(row.key()), w - vw - 6), x, y, c.textMuted(), false);
            g.drawString(this.f_96547_, row.value(), x + w - vw, y, row.color(), false);
            y += 11;
        }
    }

    /**
     * Higher is better: value >= good gives success, value >= warn gives warning, and anything
     * lower gives danger. For example, with 30 and 10, a value of 25 is a warning.
     */
    private static int qualityColor(double value, double good, double warn) {
        UITheme.ColorPalette c = UITheme.colors();
        if (value >= good) {
            return c.successColor();
        }
        if (value >= warn) {
            return c.warningColor();
        }
        return c.dangerColor();
    }

    /**
     * The order of checks matters: Escape leaves settings first, a focused filter box gets every
     * other key, and only then do the open binding (which closes the screen) and the number
     * shortcuts apply.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape closes the settings view before the screen itself.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.settingsOpen) {
            this.settingsOpen = false;
            return true;
        }
        // While the filter has focus, keys go to it.
        if (this.modFilter.m_93696_()) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        // The open binding closes the dashboard; number keys 1-4 switch tabs.
        if (KryptonStatsClientController.openStatsKey().m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        // GLFW digit keys 1 to 4 have consecutive codes, so subtracting KEY_1 gives the index into
        // Tab.values(); keypad digits are not matched.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_4) {
            this.tab = Tab.values()[keyCode - GLFW.GLFW_KEY_1];
            this.settingsOpen = false;
            this.modScroll = 0;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
