/*
 * Builds and draws an in-game settings editor over three config sources: client and common values
 * that are edited in place, and a server source whose values are read from a mirror of the
 * connected server and written by submitting changes to it. buildModel walks the open source's
 * ForgeConfigSpec tree into groups of header and setting rows, and Entry objects carry each
 * setting's control kind and per-row UI state. Each frame the render methods turn the visible rows
 * into Hit areas and tooltips, and the mouse and key overrides act on the drag and focus state
 * those renders leave behind. Local writes mark their source dirty and are saved when the screen
 * closes; remote text edits go out when their field loses focus and remote slider drags go out on
 * release. The open source and group are kept in static fields, so a new instance reopens where
 * the last one closed.
 */
package com.bradero.KryptonHybrid.client.screen;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.bradero.KryptonHybrid.KryptonForgeConfig;
import com.bradero.KryptonHybrid.client.KryptonClientConfig;
import com.bradero.KryptonHybrid.client.RemoteServerConfig;
import com.bradero.KryptonHybrid.client.compat.KryptonGuiGraphics;
import com.bradero.KryptonHybrid.client.ui.Fmt;
import com.bradero.KryptonHybrid.client.ui.Shapes;
import com.bradero.KryptonHybrid.client.ui.UITheme;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdUtil;
import com.bradero.KryptonHybrid.shared.network.config.ConfigValueCodec;
import com.bradero.KryptonHybrid.shared.network.security.MotdCache;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.common.ForgeConfigSpec;
import org.lwjgl.glfw.GLFW;

/**
 * Panel geometry is computed once per layout pass into the px/side/list fields, and every render
 * and input method reads those same fields, so they must agree with what m_7856_ last wrote.
 */
public final class KryptonConfigScreen extends KryptonScreen {

    /**
     * Pixel heights and widths of the panel's fixed bands; the list area is whatever is left
     * between header and footer.
     */
    private static final int HEADER_H = 22;
    private static final int FOOTER_H = 18;
    private static final int ROW_H = 18;
    private static final int SIDEBAR_W = 108;
    /** A numeric range up to this wide renders as a slider; wider uses a text field. */
    private static final int SLIDER_MAX_SPAN = 200;

    /**
     * COMMON and SERVER share one spec, so both build the same tree of rows; SERVER entries are
     * flagged remote and read and write through RemoteServerConfig instead of the local values.
     */
    private enum Source {
        CLIENT(KryptonClientConfig.SPEC),
        COMMON(KryptonForgeConfig.SPEC),
        SERVER(KryptonForgeConfig.SPEC);

        final ForgeConfigSpec spec;

        Source(ForgeConfigSpec spec) {
            this.spec = spec;
        }
    }

    /**
     * Control chosen per entry in entry() from the type of the spec's default value; only NUMBER
     * and TEXT get an EditBox.
     */
    private enum Kind {
        BOOL, ENUM, SLIDER, NUMBER, TEXT
    }

    /** One leaf value, in whichever source is open. Local entries use the backing config; remote ones the server mirror. */
    private static final class Entry {
        /**
         * Dotted key path from the spec root, used for translation keys, animation keys, search
         * matching and as the key sent to the server.
         */
        final String path;
        final ForgeConfigSpec.ValueSpec spec;
        /**
         * Local backing value; for remote entries it is still stored but get() bypasses it.
         */
        final ForgeConfigSpec.ConfigValue<Object> value;
        final boolean remote;
        final Kind kind;
        /**
         * Enum constants, set only for ENUM; SLIDER and bounded NUMBER entries carry min and max
         * instead, and other kinds leave them 0.
         */
        final Object[] options;
        final long min;
        final long max;
        final String label;
        final List<Component> description;
        final boolean secret;

        /**
         * Null for BOOL, ENUM and SLIDER entries; renderField dereferences it, which holds because
         * only NUMBER and TEXT reach that path.
         */
        EditBox box;
        /**
         * Set when the field text fails to parse or fails the spec test; it turns the label and
         * border red and adds a line to the tooltip.
         */
        boolean invalid;
        /**
         * Written by renderSlider every frame and read by setSlider, so a drag maps the mouse
         * against the track as it was last drawn.
         */
        float sliderX, sliderW;

        Entry(String path, ForgeConfigSpec.ValueSpec spec, ForgeConfigSpec.ConfigValue<Object> value,
                    boolean remote, Kind kind, Object[] options, long min, long max,
                    String label, List<Component> description) {
            this.path = path;
            this.spec = spec;
            this.value = value;
            this.remote = remote;
            this.kind = kind;
            this.options = options;
            this.min = min;
            this.max = max;
            this.label = label;
            this.description = description;
            // Secrecy is decided once from the path, so masking, blank boxes and the "set" word
            // all follow this flag.
            this.secret = ConfigValueCodec.isSecret(path);
        }

        /** Remote values come from the server mirror, falling back to the schema default. */
        Object get() {
            // A remote value missing from the mirror reads as the default, so before the mirror
            // loads a remote row shows default values.
            if (!remote) {
                return value.get();
            }
            Object v = RemoteServerConfig.value(path);
            return v != null ? v : spec.getDefault();
        }

        /**
         * Remote rows report unmodified until the mirror has loaded, which keeps the reset button
         * and modified marks hidden while loading.
         */
        boolean modified() {
            if (remote) {
                if (!RemoteServerConfig.loaded()) {
                    return false;
                }
                /* Secrets are never fetched; a set one reads as "set to something", not as its value. */
                if (secret) {
                    return RemoteServerConfig.secretIsSet(path);
                }
            }
            return !Objects.equals(get(), spec.getDefault());
        }
    }

    /** A list row is either a group header or a setting. Settings nest under their subcategory. */
    private record Row(String header, int depth, Entry entry) {
    }

    /**
     * One sidebar category: either a top-level section with its flattened rows, or a single
     * top-level leaf shown as its own category.
     */
    private record Group(String label, List<Row> rows) {
    }

    /**
     * Static, so they outlive the screen: m_7861_ stores the open source and group here and the
     * next instance starts from them.
     */
    private static Source lastSource = Source.CLIENT;
    private static int lastGroup;

    private final Screen parent;
    /**
     * Local sources that received a write since the last save; SERVER is never added because
     * remote writes are submitted instead.
     */
    private final Set<Source> dirty = EnumSet.noneOf(Source.class);
    private Source source = lastSource;
    private int groupIndex = lastGroup;
    private final List<Group> groups = new ArrayList<>();
    /**
     * Flat list of every entry built for the open source, used to create, hide, tick and resync
     * edit boxes without walking the groups.
     */
    private final List<Entry> entries = new ArrayList<>();

    private String searchText = "";
    private EditBox search;

    /**
     * Scroll targets in pixels; the drawn offsets ease toward them through anim.approach, and each
     * render clamps them to the content height.
     */
    private float targetScroll, sideTargetScroll;
    /**
     * Sum of row heights from the last renderList, 16 per header and ROW_H per setting.
     */
    private float listContentH;

    /**
     * Slider entry under a left-button drag and the value it had at press time; dragStart lets a
     * remote release skip an unchanged send.
     */
    private Entry dragging;
    private Object dragStart;
    /** Server-source field being edited — commits when focus leaves. */
    private Entry editing;
    /**
     * Mirror version last pushed into the remote fields; a differing version at render time
     * triggers syncRemoteFields.
     */
    private long seenRemoteVersion;

    /**
     * Panel, sidebar and list rectangles in screen pixels, all set by m_7856_ from the screen
     * size.
     */
    private int px, py, pw, ph;
    private int sideX, sideY, sideW, sideH;
    private int listX, listY, listW, listH;

    public KryptonConfigScreen(Screen parent) {
        super(Component.m_237115_("gui.krypton_hybrid.config.title"));
        this.parent = parent;
    }

    /**
     * The spec tree gives structure and ValueSpec metadata while the values tree, walked by the
     * same keys, gives the ConfigValue objects, so both trees must share their key layout.
     */
    private void buildModel() {
        groups.clear();
        entries.clear();
        UnmodifiableConfig specRoot = source.spec.getSpec();
        UnmodifiableConfig valueRoot = source.spec.getValues();
        for (var top : specRoot.valueMap().entrySet()) {
            List<Row> rows = new ArrayList<>();
            String path = top.getKey();
            // A section becomes a sidebar group whose rows come from collect at depth 0.
            if (top.getValue() instanceof UnmodifiableConfig section) {
                collect(section, (UnmodifiableConfig) valueRoot.valueMap().get(top.getKey()), path, 0, rows);
                groups.add(new Group(label(path), rows));
            } else if (top.getValue() instanceof ForgeConfigSpec.ValueSpec spec) {
                Entry entry = entry(path, spec, valueRoot.valueMap().get(top.getKey()));
                rows.add(new Row(null, 0, entry));
                groups.add(new Group(entry.label, rows));
            }
        }
        // Keeps a remembered index valid when the newly built source has fewer groups; with no
        // groups it becomes 0.
        groupIndex = clamp(groupIndex, 0, Math.max(0, groups.size() - 1));
    }

    /** Emits a section's own leaves first, then recurses into its subcategories with a header each. */
    private void collect(UnmodifiableConfig specs, UnmodifiableConfig values, String prefix, int depth, List<Row> rows) {
        // Subsections are held back so a section lists its own leaves before any nested header;
        // for a section with leaf a and subsection zstd holding leaf b the rows are a at depth 0,
        // a zstd header at depth 1, then b at depth 1.
        List<Map.Entry<String, Object>> sections = new ArrayList<>();
        for (var e : specs.valueMap().entrySet()) {
            if (e.getValue() instanceof ForgeConfigSpec.ValueSpec spec) {
                rows.add(new Row(null, depth,
                        entry(prefix + "." + e.getKey(), spec, values.valueMap().get(e.getKey()))));
            } else if (e.getValue() instanceof UnmodifiableConfig) {
                sections.add(e);
            }
        }
        for (var e : sections) {
            String path = prefix + "." + e.getKey();
            rows.add(new Row(label(path), depth + 1, null));
            collect((UnmodifiableConfig) e.getValue(),
                    (UnmodifiableConfig) values.valueMap().get(e.getKey()), path, depth + 1, rows);
        }
    }

    /**
     * Chooses the control from the default value's type: Boolean gives BOOL, an enum gives ENUM
     * with all its constants, a bounded Integer or Long gives SLIDER or NUMBER by span, any other
     * Number gives NUMBER, and everything else TEXT. The new entry is also appended to entries.
     */
    @SuppressWarnings("unchecked")
    private Entry entry(String path, ForgeConfigSpec.ValueSpec spec, Object configValue) {
        ForgeConfigSpec.ConfigValue<Object> value = (ForgeConfigSpec.ConfigValue<Object>) configValue;
        Object def = spec.getDefault();
        Kind kind;
        Object[] options = null;
        long min = 0;
        long max = 0;
        Bounds bounds = bounds(spec);
        if (def instanceof Boolean) {
            kind = Kind.BOOL;
        } else if (def instanceof Enum<?> e) {
            kind = Kind.ENUM;
            options = e.getDeclaringClass().getEnumConstants();
        } else if ((def instanceof Integer || def instanceof Long) && bounds != null) {
            min = (long) bounds.min;
            max = (long) bounds.max;
            // A comment of "Range: 1 ~ 64" gives span 63, within 200, so SLIDER; "Range: > 0"
            // gives max Integer.MAX_VALUE and a huge span, so NUMBER.
            kind = (max - min <= SLIDER_MAX_SPAN) ? Kind.SLIDER : Kind.NUMBER;
        } else if (def instanceof Number) {
            kind = Kind.NUMBER;
        } else {
            kind = Kind.TEXT;
        }
        Entry entry = new Entry(path, spec, value, source == Source.SERVER, kind, options, min, max,
                label(path), description(path, spec));
        entries.add(entry);
        return entry;
    }

    /**
     * Limits parsed from the spec comment as doubles; Integer.MIN_VALUE or MAX_VALUE stands for an
     * open side.
     */
    private record Bounds(double min, double max) {
    }

    /**
     * Matches either a one-sided "Range: > v" or "Range: < v" line, capturing the sign and number,
     * or a two-sided "Range: a ~ b" line capturing both ends; the whole stripped line must match.
     */
    private static final java.util.regex.Pattern RANGE_LINE = java.util.regex.Pattern.compile(
            "Range: (?:([<>]) (\\S+)|(\\S+) ~ (\\S+))");

    /**
     * Single-sided ranges bound at Integer range, so every >= looks like a number field. Only
     * two-sided bounds (min ~ max) are real slider limits.
     */
    private static Bounds bounds(ForgeConfigSpec.ValueSpec spec) {
        String comment = spec.getComment();
        if (comment == null) {
            return null;
        }
        Bounds found = null;
        // Every comment line is tried and a later matching line replaces an earlier one, so the
        // last parseable range wins.
        for (String line : comment.split("\n")) {
            var m = RANGE_LINE.matcher(line.strip());
            if (!m.matches()) {
                continue;
            }
            try {
                if (m.group(1) != null) {
                    double v = Double.parseDouble(m.group(2));
                    // "> 5" yields 5 to Integer.MAX_VALUE and "< 5" yields Integer.MIN_VALUE to 5.
                    found = m.group(1).equals(">") ? new Bounds(v, Integer.MAX_VALUE)
                            : new Bounds(Integer.MIN_VALUE, v);
                } else {
                    // Ends that do not parse as doubles throw and are skipped, leaving any earlier
                    // match in place.
                    found = new Bounds(Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4)));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return found;
    }

    /**
     * Inverse of the open-side markers: values at or past the int limits print as infinity signs,
     * whole numbers print without a fraction (64.0 as "64"), and others as doubles (0.5 as "0.5").
     */
    private static String boundText(double v) {
        if (v >= Integer.MAX_VALUE) {
            return "∞";
        }
        if (v <= Integer.MIN_VALUE) {
            return "-∞";
        }
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }

    /**
     * A translation under config.krypton_hybrid.<path> wins; otherwise the last path segment with
     * underscores turned into spaces and its first letter capitalised, so
     * "network.compression_level" becomes "Compression level". A path ending in a dot falls back
     * to the full path.
     */
    private static String label(String path) {
        String key = "config.krypton_hybrid." + path;
        if (I18n.m_118936_(key)) {
            return I18n.m_118938_(key);
        }
        String last = path.substring(path.lastIndexOf('.') + 1).replace('_', ' ');
        return last.isEmpty() ? path : Character.toUpperCase(last.charAt(0)) + last.substring(1);
    }

    /**
     * A translated .desc key replaces the spec comment entirely; otherwise the comment is kept
     * line by line, minus blank lines and the Default, Range and Allowed Values lines the tooltip
     * shows itself.
     */
    private static List<Component> description(String path, ForgeConfigSpec.ValueSpec spec) {
        List<Component> lines = new ArrayList<>();
        String key = "config.krypton_hybrid." + path + ".desc";
        if (I18n.m_118936_(key)) {
            lines.add(Component.m_237115_(key));
            return lines;
        }
        String comment = spec.getComment();
        if (comment != null) {
            for (String line : comment.split("\n")) {
                String trimmed = line.strip();
                // The filter looks at the stripped line but the kept text only loses trailing
                // space, so comment indentation survives.
                if (!trimmed.isEmpty() && !trimmed.startsWith("Default:")
                        && !trimmed.startsWith("Range:") && !trimmed.startsWith("Allowed Values:")) {
                    lines.add(Component.m_237113_(line.stripTrailing()));
                }
            }
        }
        return lines;
    }

    /**
     * Lays out the panel, settles which source to show, rebuilds the model and then creates one
     * EditBox per NUMBER or TEXT entry; switchSource reruns this through m_232761_, so boxes are
     * made fresh for each rebuilt model.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Panel size follows the screen with margins but is held between fixed limits; a screen
        // 854 wide gives 854 - 32 = 822, held to 600, and px = (854 - 600) / 2 = 127.
        pw = clamp(f_96543_ - 32, 320, 600);
        ph = clamp(f_96544_ - 28, 200, 360);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        sideX = px + 8;
        sideY = py + HEADER_H + 4;
        sideW = Math.min(SIDEBAR_W, pw / 4);
        sideH = ph - HEADER_H - FOOTER_H - 10;
        // The list sits right of the sidebar and starts 20 pixels lower, leaving room for the
        // search field on the same top line.
        listX = sideX + sideW + 8;
        listW = (px + pw - 8) - listX;
        listY = sideY + 20;
        listH = (sideY + sideH) - listY;

        /* Without a server config to show, fall back to the client source. */
        if (source == Source.SERVER && !RemoteServerConfig.available()) {
            source = Source.CLIENT;
        }
        /* Ask the server again unless a request is already pending. */
        if (source == Source.SERVER && !RemoteServerConfig.waiting()) {
            RemoteServerConfig.request();
        }
        // Recorded before the first render so a mirror already current does not immediately
        // overwrite the freshly filled boxes.
        seenRemoteVersion = RemoteServerConfig.version();
        buildModel();

        // Typing in search resets the list scroll so results start at the top; the text is kept in
        // searchText so a rebuild restores it.
        search = new EditBox(f_96547_, listX + 6, sideY + 3, listW - 12, 10,
                Component.m_237115_("gui.krypton_hybrid.config.search"));
        search.m_94182_(false);
        search.m_94199_(64);
        search.m_94144_(searchText);
        search.m_94151_(text -> {
            searchText = text;
            targetScroll = 0;
        });
        m_142416_(search);

        for (Entry entry : entries) {
            if (entry.kind != Kind.NUMBER && entry.kind != Kind.TEXT) {
                continue;
            }
            EditBox box = new EditBox(f_96547_, 0, 0, 80, 10, Component.m_237113_(entry.label));
            box.m_94182_(false);
            box.m_94199_(256);
            // Starts from the current value; remote secrets start blank because their values are
            // never fetched.
            box.m_94144_(boxText(entry));
            box.m_94198_();
            // A secret box shows bullets while unfocused and the real characters only while
            // focused.
            if (entry.secret) {
                box.m_94149_((text, offset) -> FormattedCharSequence.m_13714_(
                        box.m_93696_() ? text : "•".repeat(text.length()), Style.f_131099_));
            }
            // Every keystroke is parsed and validated in onEdited; only local entries are written
            // straight away.
            box.m_94151_(text -> onEdited(entry, text));
            // Boxes start hidden; renderField shows a box only while its row is fully inside the
            // list.
            box.f_93624_ = false;
            entry.box = box;
            m_142416_(box);
        }
    }

    /**
     * Handles three jobs per call: leaves the server source if it disappeared, ticks the search
     * box and focused fields, and commits a remote field once focus moves off it.
     */
    @Override
    public void m_86600_() {
        /* Drop back to the client source once the server config is no longer available. */
        if (source == Source.SERVER && !RemoteServerConfig.available()) {
            editing = null;
            switchSource(Source.CLIENT);
        }
        /* Tick the search box and every focused field. */
        search.m_94120_();
        // Ends as the last focused entry box found, or null when none has focus.
        Entry focused = null;
        for (Entry entry : entries) {
            if (entry.box != null && entry.box.m_93696_()) {
                entry.box.m_94120_();
                focused = entry;
            }
        }
        /* Leaving a remote field still sends its value. */
        if (editing != null && editing != focused) {
            commitRemoteText(editing);
        }
        // Only a focused remote field is tracked; local fields have already been written on each
        // keystroke.
        editing = (focused != null && focused.remote) ? focused : null;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    /**
     * Runs the close-time bookkeeping: commit any pending remote edit, remember the source and
     * group for the next instance, then save each dirty local spec once.
     */
    @Override
    public void m_7861_() {
        /* Send a pending remote edit before closing. */
        if (editing != null) {
            commitRemoteText(editing);
            editing = null;
        }
        lastSource = source;
        lastGroup = groupIndex;
        for (Source s : dirty) {
            s.spec.save();
        }
        // Common settings can affect the Zstd dictionary, so it is reloaded after they are saved.
        if (dirty.contains(Source.COMMON)) {
            ZstdUtil.reloadDictionary();
        }
        dirty.clear();
    }

    /**
     * A pending remote edit belongs to the old model, so it is committed before the entries are
     * rebuilt and its box replaced.
     */
    private void switchSource(Source next) {
        if (next == source) {
            return;
        }
        if (editing != null) {
            commitRemoteText(editing);
            editing = null;
        }
        source = next;
        // Group, scroll and search start fresh because indices and matches from the old source do
        // not apply to the new tree.
        groupIndex = 0;
        targetScroll = 0;
        searchText = "";
        if (next == Source.SERVER) {
            RemoteServerConfig.request();
        }
        m_232761_(); // rebuild the model and the fields it owns
    }

    /**
     * Values failing the spec or equal to the current one are dropped, so repeated slider drags at
     * one position cause no writes. Remote values are submitted without touching dirty; local ones
     * are stored, marked for saving and applied at once.
     */
    private void set(Entry entry, Object value) {
        if (!entry.spec.test(value) || Objects.equals(entry.get(), value)) {
            return;
        }
        if (entry.remote) {
            RemoteServerConfig.submit(entry.path, value);
            return;
        }
        entry.value.set(value);
        dirty.add(source);
        // CLIENT values go through KryptonClientConfig; the other local source is common, which
        // rebakes the shared config instance.
        if (source == Source.CLIENT) {
            KryptonClientConfig.apply();
        } else {
            KryptonForgeConfig.INSTANCE.bake();
            /* drop the cached MOTD so it is rebuilt from the new values */
            MotdCache.invalidate();
        }
    }

    /**
     * The red state is tracked for every entry, but only local entries apply valid text
     * immediately; remote entries wait for commitRemoteText.
     */
    private void onEdited(Entry entry, String text) {
        Object parsed = parse(entry, text.strip());
        // Blank text for a numeric setting fails to parse and marks the field invalid; blank text
        // for a TEXT setting parses as an empty string and depends only on the spec test.
        entry.invalid = (parsed == null) || !entry.spec.test(parsed);
        if (!entry.invalid && !entry.remote) {
            set(entry, parsed);
        }
    }

    /** Sends a remote field's text once its focus leaves, if it parses and passes the spec. */
    private void commitRemoteText(Entry entry) {
        String text = entry.box.m_94155_();
        /* A blank secret box means "leave it alone"; sending it would clear the secret. */
        if (entry.secret && text.isEmpty()) {
            return;
        }
        // Text that does not parse or pass the spec is not sent and the box keeps it, so the field
        // stays red after focus leaves.
        Object parsed = parse(entry, text.strip());
        if (parsed != null && entry.spec.test(parsed)) {
            set(entry, parsed);
            /* A secret's box never keeps the value once it is sent. */
            if (entry.secret) {
                entry.box.m_94144_("");
            }
        }
    }

    /**
     * Text a field should show for its entry; remote secrets show nothing since their values are
     * not fetched.
     */
    private static String boxText(Entry entry) {
        if (entry.remote && entry.secret) {
            return "";
        }
        return String.valueOf(entry.get());
    }

    /**
     * Parses by the default's boxed type, so an int setting parses "12" to Integer 12 and "1.5" to
     * null; any non-numeric default returns the text unchanged. Null means unparseable.
     */
    private static Object parse(Entry entry, String text) {
        Object def = entry.spec.getDefault();
        try {
            if (def instanceof Integer) {
                return Integer.parseInt(text);
            }
            if (def instanceof Long) {
                return Long.parseLong(text);
            }
            if (def instanceof Double) {
                return Double.parseDouble(text);
            }
            if (def instanceof Float) {
                return Float.parseFloat(text);
            }
            // String settings, and number defaults of any other boxed type, receive the raw text.
            return text;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Puts one entry back to its default and rewrites its box so the text matches, clearing the
     * red state.
     */
    private void reset(Entry entry) {
        Object def = entry.spec.getDefault();
        // set compares against get, which for a remote secret can fall back to the default and
        // then drop the write, so the default is submitted directly.
        if (entry.remote && entry.secret) {
            RemoteServerConfig.submit(entry.path, def);
        } else {
            set(entry, def);
        }
        entry.invalid = false;
        if (entry.box != null) {
            // After a reset the box text matches the default, or is blank for a remote secret.
            entry.box.m_94144_(entry.remote && entry.secret ? "" : String.valueOf(def));
            entry.box.m_94198_();
        }
    }

    /** Remote resets on the page go out as one batch. */
    private void resetPage() {
        // Insertion order keeps the batch in row order; only remote entries that currently differ
        // from their defaults are included.
        Map<String, Object> remote = new LinkedHashMap<>();
        for (Row row : visibleRows()) {
            Entry e = row.entry();
            if (e == null) {
                continue;
            }
            if (e.remote) {
                // Remote boxes are cleared to defaults locally even for unmodified rows, so the
                // page looks reset before the server answers.
                if (e.modified()) {
                    remote.put(e.path, e.spec.getDefault());
                }
                if (e.box != null) {
                    e.box.m_94144_(e.secret ? "" : String.valueOf(e.spec.getDefault()));
                }
                e.invalid = false;
            } else {
                // Local entries reset one by one, each write applying immediately through set.
                reset(e);
            }
        }
        // Sends all remote resets of the visible page together; with a search active the page is
        // the search results.
        RemoteServerConfig.submit(remote);
    }

    /**
     * Maps the mouse x onto the slider's last drawn track and writes the nearest whole value.
     */
    private void setSlider(Entry entry, double mouseX) {
        // The max guard avoids dividing by zero when the track has not been drawn yet and sliderW
        // is still 0.
        double t = (mouseX - entry.sliderX) / Math.max(1, entry.sliderW);
        // With min 0, max 100, sliderX 200 and sliderW 90, mouseX 245 gives t = 0.5 and v = 50;
        // positions past either end clamp t to 0 or 1, so the value stays within min and max.
        long v = entry.min + Math.round(Math.max(0, Math.min(1, t)) * (entry.max - entry.min));
        // The boxed type follows the default so spec.test and later equality checks see an Integer
        // or Long as the spec expects.
        Object value = (entry.spec.getDefault() instanceof Long) ? (Object) Long.valueOf(v) : Integer.valueOf((int) v);
        /* Remote values are previewed while dragging and sent on release. */
        if (entry.remote) {
            RemoteServerConfig.preview(entry.path, value);
        } else {
            set(entry, value);
        }
    }

    /**
     * Draw order matters: background and custom shapes first, then the inherited render draws the
     * EditBoxes on top, and the tooltip is drawn last over everything.
     */
    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        beginFrame(mouseX, mouseY);
        KryptonGuiGraphics g = new KryptonGuiGraphics(poseStack);
        g.beginBatch();
        UITheme.ColorPalette c = UITheme.colors();

        drawPanel(g, px, py, pw, ph);
        // Checked at render time rather than in the tick so the first frame after a server reply
        // already shows the new values.
        if (source == Source.SERVER && seenRemoteVersion != RemoteServerConfig.version()) {
            seenRemoteVersion = RemoteServerConfig.version();
            syncRemoteFields();
        }
        renderHeader(g);
        renderSidebar(g);
        renderSearch(g);
        // Every box is hidden first and renderList re-shows only those whose rows are fully
        // visible, so rows scrolled away or on another page leave no box behind.
        for (Entry entry : entries) {
            if (entry.box != null) {
                entry.box.f_93624_ = false;
            }
        }
        renderList(g);
        renderFooter(g);
        g.flush();

        search.m_94202_(c.textPrimary());
        /* vanilla draws the EditBoxes; the rounded wells are ours, drawn underneath */
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);

        if (tooltip != null && !tooltip.isEmpty()) {
            renderTooltip(g, tooltip, mouseX + 10, mouseY + 10);
        }
        g.endBatch();
    }

    /**
     * Draws the title, close button and source selector; SERVER appears among the sources only
     * while a remote config is available.
     */
    private void renderHeader(KryptonGuiGraphics g) {
        UITheme.ColorPalette c = UITheme.colors();
        Component title = f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD);
        g.drawString(f_96547_, title, px + 10, py + 8, c.textPrimary(), false);

        int right = px + pw - 6;
        iconButton(g, right - 14, py + 5, 14, "✕", false,
                List.of(Component.m_237115_("gui.krypton_hybrid.config.done")), this::m_7379_);

        List<Source> shown = new ArrayList<>(List.of(Source.CLIENT, Source.COMMON));
        if (RemoteServerConfig.available()) {
            shown.add(Source.SERVER);
        }
        String[] sources = new String[shown.size()];
        for (int i = 0; i < sources.length; i++) {
            sources[i] = translate(sourceKey(shown.get(i)));
        }
        // The selector ends 22 pixels left of the panel edge, leaving room for the close button;
        // its left edge is its right edge minus the total segment width.
        int segRight = right - 22;
        int segLeft = segRight - segmentedWidth(sources);
        segmented(g, segRight, py + 6, "source", sources, shown.indexOf(source), py + 4, 15,
                i -> switchSource(shown.get(i)));
        // Finds the hovered segment by summing each label's width plus 12; the first boundary
        // right of the cursor names it, and the last segment takes any remaining space.
        if (inside(segLeft, py + 4, segRight - segLeft, 15)) {
            int x = segLeft;
            for (int i = 0; i < sources.length; i++) {
                x += f_96547_.m_92895_(sources[i]) + 12;
                if (mouseX < x || i == sources.length - 1) {
                    String key = sourceKey(shown.get(i));
                    tooltip = List.of(Component.m_237115_(key), Component.m_237115_(key + ".desc"));
                    break;
                }
            }
        }
        Shapes.hairline(g, px + 8, px + pw - 8, py + HEADER_H, UITheme.withAlpha(c.divider(), 160));
    }

    /**
     * SERVER becomes gui.krypton_hybrid.config.source.server; the tooltip adds ".desc" to the same
     * key.
     */
    private static String sourceKey(Source s) {
        return "gui.krypton_hybrid.config.source." + s.name().toLowerCase(Locale.ROOT);
    }

    /** Pushes a fresh mirror into the open fields without clobbering one mid-edit. */
    private void syncRemoteFields() {
        for (Entry entry : entries) {
            // Focused boxes keep what the user is typing; local boxes are skipped because their
            // text already drives the value.
            if (!entry.remote || entry.box == null || entry.box.m_93696_()) {
                continue;
            }
            entry.box.m_94144_(boxText(entry));
            entry.box.m_94198_();
            entry.invalid = false;
        }
    }

    /**
     * Draws the scrollable category list with hover fading, modified marks and the sliding
     * selection bar, and registers one click Hit per category.
     */
    private void renderSidebar(KryptonGuiGraphics g) {
        UITheme.ColorPalette c = UITheme.colors();
        Shapes.roundRect(g, sideX, sideY, sideW, sideH, CARD_RADIUS, cardBackground());

        boolean searching = !searchText.isBlank();
        int rowH = 15;
        // Content is 15 pixels per group plus 8 of padding; 20 groups in a 200-pixel sidebar give
        // a maximum scroll of 108.
        float maxScroll = Math.max(0, groups.size() * rowH + 8 - sideH);
        sideTargetScroll = Math.max(0, Math.min(maxScroll, sideTargetScroll));
        float scroll = anim.approach("side.scroll", sideTargetScroll, 20f);
        // Remembers where this method's Hits begin so the out-of-view ones can be removed after
        // the loop.
        int firstHit = hits.size();
        g.enableScissor(sideX, sideY + 2, sideX + sideW, sideY + sideH - 2);

        int y = (int) (sideY + 4 - scroll);
        float selectedY = -1;
        for (int i = 0; i < groups.size(); i++) {
            Group group = groups.get(i);
            // While searching the list shows results from every group, so no category is
            // highlighted.
            boolean selected = (i == groupIndex) && !searching;
            boolean hover = inside(sideX + 3, y, sideW - 6, rowH);
            float hoverAnim = anim.hover("side." + i, hover);
            if (!selected && hoverAnim > 0.01f) {
                Shapes.roundRect(g, sideX + 3, y, sideW - 6, rowH - 1, 4, UITheme.withAlpha(c.accent(), (int) (38 * hoverAnim)));
            }
            if (selected) {
                selectedY = y;
            }
            // A group is marked when any of its settings differs from its default.
            boolean modified = group.rows().stream().anyMatch(r -> r.entry() != null && r.entry().modified());
            /* the active row is already full contrast; hovering must not dim it */
            int textColor = selected ? c.textPrimary()
                    : UITheme.lerpColor(c.textSecondary(), c.textPrimary(), hoverAnim);
            /* leave room for the modified mark */
            int textW = sideW - 18 - (modified ? 6 : 0);
            g.drawString(f_96547_, Fmt.truncate(f_96547_, group.label(), textW), sideX + 10, y + 3,
                    textColor, false);
            if (modified) {
                Shapes.circle(g, sideX + sideW - 9, y + rowH / 2f - 0.5f, 2f, c.accent());
            }
            int index = i;
            // Clicking a category selects it and clears the search by setting the search box text,
            // whose responder also resets searchText and the list scroll.
            hits.add(new Hit(sideX + 3, y, sideW - 6, rowH, () -> {
                groupIndex = index;
                targetScroll = 0;
                if (!searchText.isEmpty()) {
                    search.m_94144_("");
                }
            }));
            y += rowH;
        }
        /* the indicator slides between categories instead of teleporting */
        if (selectedY >= 0) {
            float ay = anim.approach("side.selected", selectedY, 18f);
            Shapes.roundRect(g, sideX + 3, ay, sideW - 6, rowH - 1, 4, UITheme.withAlpha(c.accent(), 60));
            Shapes.pill(g, sideX + 4, ay + 3f, 2.5f, rowH - 7, c.accent());
        }
        g.disableScissor();
        // Drops Hits for rows scrolled outside the sidebar, so clipped rows cannot be clicked
        // through the scissor.
        hits.subList(firstHit, hits.size()).removeIf(h -> h.y() + h.h() <= sideY || h.y() >= sideY + sideH);
    }

    /**
     * Draws only the rounded well and placeholder for the search field; the EditBox itself is
     * drawn later by the inherited render.
     */
    private void renderSearch(KryptonGuiGraphics g) {
        UITheme.ColorPalette c = UITheme.colors();
        int h = ROW_H - 3;
        /* the ring glows when it takes focus instead of snapping to the accent */
        float focus = anim.approach("search.focus", search.m_93696_() ? 1f : 0f, 14f);
        Shapes.roundRect(g, listX, sideY, listW, h, h / 2f, cardBackground());
        Shapes.roundRectStroke(g, listX, sideY, listW, h, h / 2f, stroke(),
                UITheme.lerpColor(UITheme.withAlpha(c.widgetBorder(), 192), c.accent(), focus));
        // The placeholder is painted by hand and only while the field is empty and unfocused.
        if (searchText.isEmpty() && !search.m_93696_()) {
            g.drawString(f_96547_, translate("gui.krypton_hybrid.config.search"), listX + 6, sideY + 4, c.textMuted(), false);
        }
    }

    /** While searching, matches flatten across categories; each keeps a small header for context. */
    private List<Row> visibleRows() {
        // With no search the selected group's own rows are returned, subcategory headers included.
        if (searchText.isBlank()) {
            return groups.isEmpty() ? List.of() : groups.get(groupIndex).rows();
        }
        String needle = searchText.strip().toLowerCase(Locale.ROOT);
        List<Row> rows = new ArrayList<>();
        for (Group group : groups) {
            boolean headerAdded = false;
            for (Row row : group.rows()) {
                Entry e = row.entry();
                if (e == null) {
                    continue;
                }
                // Matches are case-insensitive against the display label or the dotted path, so
                // "zstd" finds every setting under a zstd section even when its label omits it.
                boolean match = e.label.toLowerCase(Locale.ROOT).contains(needle)
                        || e.path.toLowerCase(Locale.ROOT).contains(needle);
                if (!match) {
                    continue;
                }
                // Subcategory headers are not carried over; each group with at least one match
                // gets one header row named after the group.
                if (!headerAdded) {
                    rows.add(new Row(group.label(), 1, null));
                    headerAdded = true;
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Lays out the visible rows with scrolling and clipping, shows a loading or error message for
     * a server source not yet loaded, and draws the scrollbar when content overflows.
     */
    private void renderList(KryptonGuiGraphics g) {
        UITheme.ColorPalette c = UITheme.colors();
        List<Row> rows = visibleRows();

        listContentH = 0;
        for (Row row : rows) {
            // Header rows are 16 pixels and settings ROW_H, so two headers and ten settings give
            // 212 pixels of content.
            listContentH += (row.entry() == null) ? 16 : ROW_H;
        }
        float maxScroll = Math.max(0, listContentH - listH);
        targetScroll = Math.max(0, Math.min(maxScroll, targetScroll));
        float scroll = anim.approach("list.scroll", targetScroll, 20f);

        if (source == Source.SERVER && !RemoteServerConfig.loaded()) {
            String error = RemoteServerConfig.error();
            // While a request is pending, or with no error recorded, the loading text shows;
            // otherwise the error string picks the message key.
            String key = (RemoteServerConfig.waiting() || error.isEmpty())
                    ? "gui.krypton_hybrid.config.server.loading"
                    : "gui.krypton_hybrid.config.server.error." + error;
            drawCentered(g, translate(key), listX + listW / 2, listY + 20,
                    key.endsWith("loading") ? c.textMuted() : c.dangerColor());
            return;
        }
        if (rows.isEmpty()) {
            drawCentered(g, translate("gui.krypton_hybrid.config.no_match"), listX + listW / 2, listY + 20, c.textMuted());
            return;
        }

        int firstHit = hits.size();
        // Saved so a tooltip set by a row can be discarded when the cursor is not actually over
        // the list.
        List<Component> tooltipBefore = tooltip;
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        float y = listY - scroll;
        // A scrollbar takes 6 pixels from the right of each row only when content overflows.
        int rowW = listW - (maxScroll > 0 ? 6 : 0);
        for (Row row : rows) {
            if (row.entry() == null) {
                // Rows partly inside the list are drawn and clipped by the scissor; rows fully
                // outside are skipped but still advance y.
                if (y + 16 > listY && y < listY + listH) {
                    g.drawString(f_96547_, row.header(), listX + 2, (int) y + 5, c.accentLight(), false);
                    Shapes.hairline(g, listX + 4 + f_96547_.m_92895_(row.header()) + 6, listX + rowW - 2, y + 9, UITheme.withAlpha(c.divider(), 128));
                }
                y += 16;
                continue;
            }
            if (y + ROW_H > listY && y < listY + listH) {
                // The last argument is true only when the whole row lies inside the list, which
                // decides whether its EditBox may show.
                renderEntry(g, row.entry(), listX, (int) y, rowW, y >= listY && y + ROW_H <= listY + listH);
            }
            y += ROW_H;
        }
        g.disableScissor();
        hits.subList(firstHit, hits.size()).removeIf(h -> h.y() + h.h() <= listY || h.y() >= listY + listH);
        /* rows only set their tooltip while the cursor is over the list */
        if (!inside(listX, listY, listW, listH)) {
            tooltip = tooltipBefore;
        }

        if (maxScroll > 0) {
            int trackX = listX + listW - 3;
            Shapes.pill(g, trackX, listY, 3, listH, c.scrollbarTrack());
            // Thumb length is proportional to the visible fraction with a 14-pixel floor; a
            // 200-pixel list over 400 pixels of content gives a 100-pixel thumb.
            float thumbH = Math.max(14, listH * listH / listContentH);
            float thumbY = listY + (listH - thumbH) * (scroll / maxScroll);
            Shapes.pill(g, trackX, thumbY, 3, thumbH, c.scrollbarThumb());
        }
    }

    /**
     * Draws one setting row: its control at the right, a reset button left of it when modified,
     * then the label truncated to the space left.
     */
    private void renderEntry(KryptonGuiGraphics g, Entry e, int x, int y, int w, boolean fullyVisible) {
        UITheme.ColorPalette c = UITheme.colors();
        int right = x + w - 4;
        int midY = y + ROW_H / 2;

        // controlLeft tracks the left edge of whatever has been placed at the right so far, and
        // ends as the label's right limit.
        boolean hover = rowBase(g, x, y, w, ROW_H, e.path, "", () -> entryTooltip(e));
        float controlLeft;

        switch (e.kind) {
            case BOOL -> {
                boolean on = Boolean.TRUE.equals(e.get());
                toggleSwitch(g, right - 18, midY - 5, e.path, on);
                // A BOOL toggles from a click anywhere on the row, not only on the switch.
                hits.add(new Hit(x, y, w, ROW_H, () -> set(e, !on)));
                controlLeft = right - 18;
            }
            case ENUM -> {
                String[] names = new String[e.options.length];
                int selected = 0;
                for (int i = 0; i < e.options.length; i++) {
                    names[i] = enumLabel(e, e.options[i]);
                    // Enum constants are singletons, so identity comparison finds the current
                    // option; an unmatched value leaves the first option selected.
                    if (e.options[i] == e.get()) {
                        selected = i;
                    }
                }
                // Segments are used when they fit within 180 pixels and 55% of the row width;
                // otherwise a pill shows the current option.
                if (segmentedWidth(names) <= Math.min(180f, w * 0.55f)) {
                    segmented(g, right - 1, midY - 6, e.path, names, selected, y, ROW_H, i -> set(e, e.options[i]));
                    controlLeft = right - 1 - segmentedWidth(names);
                } else {
                    // The pill advances one option and wraps, so with three options the third goes
                    // back to the first.
                    int next = (selected + 1) % e.options.length;
                    controlLeft = cyclePill(g, right, midY - 6, e.path, names[selected], hover);
                    hits.add(new Hit(x, y, w, ROW_H, () -> set(e, e.options[next])));
                }
            }
            case SLIDER -> controlLeft = renderSlider(g, e, right, midY, y);
            default -> controlLeft = renderField(g, e, right, y, fullyVisible);
        }

        /* reset-to-default only appears once it actually offers something */
        if (e.modified()) {
            // The reset circle sits 14 pixels left of the control, and the label limit then moves
            // 4 further left so the label cannot run under it.
            float rx = controlLeft - 14f;
            boolean overReset = inside((int) rx - 1, y + 3, 12, 12);
            float resetHover = anim.hover("reset." + e.path, overReset);
            Shapes.circle(g, rx + 5f, midY, 5.5f, UITheme.withAlpha(c.accent(), 48 + (int) (64 * resetHover)));
            g.drawString(f_96547_, "↺", (int) rx + 2, midY - 4, c.accentLight(), false);
            hits.add(new Hit((int) rx - 1, y + 3, 12, 12, () -> reset(e)));
            if (overReset) {
                tooltip = List.of(Component.m_237115_("gui.krypton_hybrid.config.reset"),
                        Component.m_237110_("gui.krypton_hybrid.config.default", displayValue(e, e.spec.getDefault())));
            }
            controlLeft = rx - 4f;
        }

        /* the mark is a separator, not an indent: both columns keep their left edge */
        int labelX = x + 8;
        if (e.modified()) {
            Shapes.circle(g, x + 4, midY, 1.6f, c.accent());
        }
        // Label width is what remains between the left padding and the controls, less a 6-pixel
        // gap.
        int labelW = (int) controlLeft - labelX - 6;
        int labelColor = e.invalid ? c.dangerColor() : c.textPrimary();
        g.drawString(f_96547_, Fmt.truncate(f_96547_, e.label, labelW), labelX, midY - 4, labelColor, false);
    }

    /**
     * Draws the value text, a 90-pixel track with fill and knob, and records the track in the
     * entry for drag mapping; returns the x where the label must stop.
     */
    private float renderSlider(KryptonGuiGraphics g, Entry e, int right, int midY, int rowY) {
        UITheme.ColorPalette c = UITheme.colors();
        long v = ((Number) e.get()).longValue();
        String text = Long.toString(v);
        /* right edge pinned to the value so neighbouring sliders line up */
        int textW = Math.max(f_96547_.m_92895_(Long.toString(e.max)), f_96547_.m_92895_(Long.toString(e.min)));
        g.drawString(f_96547_, text, right - f_96547_.m_92895_(text), midY - 4, c.textPrimary(), false);

        float trackW = 90;
        float trackX = right - textW - 8 - trackW;
        e.sliderX = trackX;
        e.sliderW = trackW;
        // Fraction of the range, with the span held at least 1 so a range whose min equals max
        // does not divide by zero; 50 on 0 to 100 gives 0.5.
        float t = (float) (v - e.min) / Math.max(1, e.max - e.min);
        float shown = anim.approach("slider." + e.path, t, 22f);
        // An active drag keeps the knob enlarged even when the cursor leaves the track.
        boolean hover = inside((int) trackX - 4, rowY, (int) trackW + 8, ROW_H) || dragging == e;
        float hoverAnim = anim.hover("slider.hover." + e.path, hover);
        Shapes.pill(g, trackX, midY - 1.5f, trackW, 3f, UITheme.withAlpha(c.widgetBorder(), 160));
        Shapes.pill(g, trackX, midY - 1.5f, Math.max(3f, trackW * shown), 3f, c.accent());
        float knobR = 4f + hoverAnim;
        float kx = trackX + trackW * shown;
        Shapes.circle(g, kx, midY, knobR + 0.8f, c.accent());
        Shapes.circle(g, kx, midY, knobR - 0.6f, 0xFFFFFFFF);

        // The Hit is 4 pixels wider than the track on each side; pressing starts a drag, stores
        // the start value and jumps the value to the cursor.
        hits.add(new Hit((int) trackX - 4, rowY, (int) trackW + 8, ROW_H, () -> {
            dragging = e;
            dragStart = e.get();
            setSlider(e, mouseX);
        }));
        return trackX - 6;
    }

    /**
     * Draws the rounded well for a NUMBER or TEXT entry and moves its EditBox inside it for this
     * frame; returns the well's left edge.
     */
    private float renderField(KryptonGuiGraphics g, Entry e, int right, int rowY, boolean fullyVisible) {
        UITheme.ColorPalette c = UITheme.colors();
        // Numbers get a fixed 84-pixel field; text fields take up to half the list width, capped
        // at 150.
        int w = (e.kind == Kind.NUMBER) ? 84 : Math.min(150, listW / 2);
        int h = 13;
        int x = right - w;
        int y = rowY + (ROW_H - h) / 2;
        /* rests as a quiet well and lights up toward the accent as focus arrives */
        float focus = anim.approach("field." + e.path, e.box.m_93696_() ? 1f : 0f, 14f);
        int border = e.invalid ? c.dangerColor()
                : UITheme.lerpColor(UITheme.withAlpha(c.widgetBorder(), 192), c.accent(), focus);
        Shapes.roundRect(g, x, y, w, h, 4, UITheme.withAlpha(c.inputBg(), 192));
        Shapes.roundRectStroke(g, x, y, w, h, 4, stroke(), border);

        /* the box sits over the well; one that is not fully visible loses its focus */
        e.box.f_93624_ = fullyVisible;
        // Box position and width are rewritten every frame because the row's y changes with
        // scrolling.
        e.box.f_93620_ = x + 4;
        e.box.f_93621_ = y + 3;
        e.box.m_93674_(w - 8);
        e.box.m_94202_(e.invalid ? c.dangerColor() : c.textPrimary());
        if (!fullyVisible && e.box.m_93696_()) {
            e.box.m_94178_(false);
        }
        /* no placeholder exists, so a set-but-unfetched secret gets a word where the box is empty */
        if (fullyVisible && e.remote && e.secret && !e.box.m_93696_() && e.box.m_94155_().isEmpty()
                && RemoteServerConfig.secretIsSet(e.path)) {
            g.drawString(f_96547_, Fmt.truncate(f_96547_, translate("gui.krypton_hybrid.config.secret_set"), w - 8),
                    x + 4, y + 3, c.textMuted(), false);
        }
        return x;
    }

    /**
     * Draws the Done button, a reset-page button when the source can be written, and a source note
     * truncated to the space left of the buttons.
     */
    private void renderFooter(KryptonGuiGraphics g) {
        UITheme.ColorPalette c = UITheme.colors();
        // Buttons are placed right to left, each returning the x where the next one must end.
        int y = (py + ph - FOOTER_H) + 2;
        int right = textButton(g, px + pw - 8, y, "done",
                translate("gui.krypton_hybrid.config.done"), true, this::m_7379_);
        /* "Reset page" is a write to the open source, and the SERVER source cannot be written
         * until its config has loaded. */
        if (source != Source.SERVER || RemoteServerConfig.loaded()) {
            right = textButton(g, right - 6, y, "reset_page",
                    translate("gui.krypton_hybrid.config.reset_page"), false, this::resetPage);
        }
        String note = translate("gui.krypton_hybrid.config.note." + source.name().toLowerCase(Locale.ROOT));
        int noteColor = c.textMuted();
        // A loaded server config that still reports an error replaces the note with the error text
        // in the danger colour.
        if (source == Source.SERVER && RemoteServerConfig.loaded() && !RemoteServerConfig.error().isEmpty()) {
            note = translate("gui.krypton_hybrid.config.server.error." + RemoteServerConfig.error());
            noteColor = c.dangerColor();
        }
        g.drawString(f_96547_, Fmt.truncate(f_96547_, note, right - px - 20), px + 10, y + 3, noteColor, false);
    }

    /**
     * Tooltip lines in order: label, description, default, range when the comment has one, a
     * restart notice, an invalid notice, and the path.
     */
    private List<Component> entryTooltip(Entry e) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(e.label));
        lines.addAll(e.description);
        lines.add(Component.m_237110_("gui.krypton_hybrid.config.default",
                displayValue(e, e.spec.getDefault())).m_130940_(ChatFormatting.GRAY));
        // Bounds are parsed again from the spec comment, so integer, float and text settings with
        // a range line all show it, not only sliders.
        Bounds bounds = bounds(e.spec);
        if (bounds != null) {
            lines.add(Component.m_237110_("gui.krypton_hybrid.config.range",
                    boundText(bounds.min()), boundText(bounds.max())).m_130940_(ChatFormatting.GRAY));
        }
        if (e.spec.needsWorldRestart()) {
            lines.add(Component.m_237115_("gui.krypton_hybrid.config.restart").m_130940_(ChatFormatting.GOLD));
        }
        if (e.invalid) {
            lines.add(Component.m_237115_("gui.krypton_hybrid.config.invalid").m_130940_(ChatFormatting.RED));
        }
        lines.add(Component.m_237110_("gui.krypton_hybrid.config.path", e.path).m_130940_(ChatFormatting.DARK_GRAY));
        return lines;
    }

    /**
     * Formats a value for tooltips; secrets show only whether something is set, and empty strings
     * or null show a dash.
     */
    private String displayValue(Entry e, Object value) {
        if (e.secret) {
            return (value == null || String.valueOf(value).isEmpty()) ? "—" : "••••";
        }
        if (value instanceof Enum<?>) {
            return enumLabel(e, value);
        }
        if (value instanceof Boolean b) {
            return translate(b ? "gui.krypton_hybrid.config.on" : "gui.krypton_hybrid.config.off");
        }
        String text = String.valueOf(value);
        return text.isEmpty() ? "—" : text;
    }

    /**
     * Each option can have its own translation under the setting's path plus the lower-cased
     * constant name; otherwise the raw constant name is shown.
     */
    private static String enumLabel(Entry e, Object option) {
        String name = ((Enum<?>) option).name();
        String key = "config.krypton_hybrid." + e.path + "." + name.toLowerCase(Locale.ROOT);
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : name;
    }

    /**
     * Drags with any other button, or with no slider pressed, go to the inherited handling.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the left button moves a slider after the press has set dragging.
        if (dragging != null && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            setSlider(dragging, mouseX);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        /* A remote slider sends its previewed value once, on release, if it changed. */
        if (dragging != null && dragging.remote) {
            // Reads the value the drag previewed into the mirror; it is sent once, only when it
            // passes the spec and differs from the value at press time.
            Object value = RemoteServerConfig.value(dragging.path);
            if (value != null && dragging.spec.test(value) && !Objects.equals(value, dragStart)) {
                RemoteServerConfig.submit(dragging.path, value);
            }
        }
        // Any button release ends the drag, including for local sliders, whose values were already
        // written while dragging.
        dragging = null;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Wheel input scrolls whichever area the cursor is in; positions outside both go to the
     * inherited handling.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            // One wheel step moves two setting rows, 36 pixels, and a positive delta scrolls
            // toward the top.
            targetScroll -= (float) delta * ROW_H * 2;
            return true;
        }
        if (mouseX >= sideX && mouseX < sideX + sideW && mouseY >= sideY && mouseY < sideY + sideH) {
            sideTargetScroll -= (float) delta * 30f;
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter in any setting field drops its focus; the next tick then sees the remote field is
        // no longer focused and commits it. The search box keeps its normal key handling.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && (m_7222_() instanceof EditBox box) && box != search) {
            box.m_94178_(false);
            m_7522_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

}
