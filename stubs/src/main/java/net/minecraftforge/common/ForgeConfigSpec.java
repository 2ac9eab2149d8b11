// Stand-in for Forge 1.19.2's ForgeConfigSpec (test host; not Forge's code).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A config schema: a tree of sections whose leaves are {@link ValueSpec}s, with a live
 * {@link ConfigValue} for each leaf. Values read their defaults until a file is attached with
 * {@link #setConfig}; from then on they read and write that file's contents.
 */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ForgeConfigSpec");

    private final Config spec;
    private final Config values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(Config spec, Config values, Map<List<String>, String> sectionComments) {
        this.spec = spec;
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Sections are nested configs; leaves are {@link ValueSpec}. */
    public UnmodifiableConfig getSpec() {
        return spec;
    }

    /** The same tree as {@link #getSpec()}, with a {@link ConfigValue} at each leaf. */
    public UnmodifiableConfig getValues() {
        return values;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public void save() {
        requireLoaded().save();
    }

    /**
     * Host side: reads the file, replaces missing or invalid values with their defaults, writes
     * the comments, and saves the file when anything was corrected. Calling it again re-reads the
     * same file.
     */
    public void setConfig(CommentedFileConfig file) {
        // Loads the file itself before correcting it, unlike Forge, where the spec is handed a
        // config that the config handler has already loaded.
        file.load();
        if (correct(file, spec, new ArrayList<>())) {
            file.save();
        }
        this.config = file;
    }

    private boolean correct(CommentedFileConfig file, UnmodifiableConfig level, List<String> parent) {
        boolean changed = false;
        // Walks only the keys the spec defines, so keys in the file that the spec does not know
        // stay in the file; Forge removes such unknown keys while correcting.
        for (Map.Entry<String, Object> e : level.valueMap().entrySet()) {
            List<String> path = new ArrayList<>(parent);
            path.add(e.getKey());
            String comment;
            if (e.getValue() instanceof UnmodifiableConfig section) {
                if (!(file.get(path) instanceof Config)) {
                    file.set(path, file.createSubConfig());
                    changed = true;
                }
                changed |= correct(file, section, path);
                comment = sectionComments.get(path);
            } else {
                ValueSpec valueSpec = (ValueSpec) e.getValue();
                ConfigValue<?> value = values.get(path);
                Object raw = file.get(path);
                Object read = value.fromStored(raw);
                if (read == null || !valueSpec.test(read)) {
                    // A missing value is usual in a new file; only a wrong one is worth a warning.
                    if (raw != null) {
                        LOGGER.warn("Config value {} was {}, corrected to its default {}", String.join(".", path),
                                raw, valueSpec.getDefault());
                    }
                    file.set(path, value.stored(valueSpec.getDefault()));
                    changed = true;
                }
                comment = valueSpec.getComment();
            }
            // Comments are compared exactly here; Forge's own comparison ignores differences in
            // line endings.
            if (!Objects.equals(file.getComment(path), comment)) {
                if (comment == null) {
                    file.removeComment(path);
                } else {
                    file.setComment(path, comment);
                }
                changed = true;
            }
        }
        return changed;
    }

    private CommentedFileConfig requireLoaded() {
        if (config == null) {
            throw new IllegalStateException("Config is not loaded yet");
        }
        return config;
    }

    public static class Builder {
        private final Config spec = newTree();
        private final Config values = newTree();
        private final Map<List<String>, String> sectionComments = new HashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> created = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Opens a section; a pending comment belongs to it. */
        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new ValueSpec(takeComment(), defaultValue, Boolean.class, null, null), BooleanValue::new);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(path, new ValueSpec(takeComment(), defaultValue, defaultValue.getClass(), null, null),
                    ConfigValue::new);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            String text = withLine(takeComment(), "Allowed Values: " + allowed);
            return add(path, new ValueSpec(text, defaultValue, defaultValue.getDeclaringClass(), null, null),
                    EnumValue::new);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String text = withLine(takeComment(), rangeLine(min, max, min == Integer.MIN_VALUE, max == Integer.MAX_VALUE));
            return add(path, new ValueSpec(text, defaultValue, Integer.class, min, max), IntValue::new);
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            String text = withLine(takeComment(), rangeLine(min, max, min == Long.MIN_VALUE, max == Long.MAX_VALUE));
            return add(path, new ValueSpec(text, defaultValue, Long.class, min, max), LongValue::new);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            String text = withLine(takeComment(), rangeLine(min, max, min == -Double.MAX_VALUE, max == Double.MAX_VALUE));
            return add(path, new ValueSpec(text, defaultValue, Double.class, min, max), DoubleValue::new);
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Unclosed section " + String.join(".", currentPath));
            }
            ForgeConfigSpec built = new ForgeConfigSpec(spec, values, Map.copyOf(sectionComments));
            for (ConfigValue<?> value : created) {
                value.owner = built;
            }
            return built;
        }

        private <V extends ConfigValue<?>> V add(String path, ValueSpec valueSpec, ValueFactory<V> factory) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            if (spec.contains(full)) {
                throw new IllegalArgumentException("Config value " + String.join(".", full) + " is defined twice");
            }
            V value = factory.create(List.copyOf(full), valueSpec);
            spec.set(full, valueSpec);
            values.set(full, value);
            created.add(value);
            return value;
        }

        private String takeComment() {
            String taken = comment;
            comment = null;
            return taken;
        }

        private static String withLine(String comment, String line) {
            return comment == null ? line : comment + "\n" + line;
        }

        private static String rangeLine(Object min, Object max, boolean noMin, boolean noMax) {
            if (noMin && noMax) {
                return "Range: any";
            }
            if (noMax) {
                return "Range: > " + min;
            }
            return noMin ? "Range: < " + max : "Range: " + min + " ~ " + max;
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }

        private static Config newTree() {
            return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        }

        private interface ValueFactory<V> {
            V create(List<String> path, ValueSpec spec);
        }
    }

    public static class ValueSpec {
        private final String comment;
        private final Object defaultValue;
        private final Class<?> type;
        private final Comparable<Object> min;
        private final Comparable<Object> max;

        @SuppressWarnings("unchecked")
        private ValueSpec(String comment, Object defaultValue, Class<?> type, Object min, Object max) {
            this.comment = comment;
            this.defaultValue = Objects.requireNonNull(defaultValue, "default");
            this.type = type;
            this.min = (Comparable<Object>) min;
            this.max = (Comparable<Object>) max;
        }

        /** The comment lines, then a "Range:" or "Allowed Values:" line where one applies; null when none. */
        public String getComment() {
            return comment;
        }

        public Object getDefault() {
            return defaultValue;
        }

        /** True for a value of exactly this spec's type that lies within its range. */
        public boolean test(Object value) {
            if (!type.isInstance(value)) {
                return false;
            }
            return min == null || (min.compareTo(value) <= 0 && max.compareTo(value) >= 0);
        }

        /** The builder here has no world-restart flag, so no value asks for one. */
        public boolean needsWorldRestart() {
            return false;
        }
    }

    /** A live value. Before the file is loaded it reads its default. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final ValueSpec spec;
        private ForgeConfigSpec owner;

        ConfigValue(List<String> path, ValueSpec spec) {
            this.path = path;
            this.spec = spec;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (owner == null || owner.config == null) {
                return (T) spec.getDefault();
            }
            // Reads the file on every call; Forge's config values cache what they read and clear
            // that cache when the config reloads.
            T read = fromStored(owner.config.get(path));
            return read != null ? read : (T) spec.getDefault();
        }

        public void set(T value) {
            if (owner == null) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " has no built spec");
            }
            owner.requireLoaded().set(path, stored(value));
        }

        /** The value as held in the file, or null when the file's value has the wrong type. */
        @SuppressWarnings("unchecked")
        T fromStored(Object raw) {
            return spec.type.isInstance(raw) ? (T) raw : null;
        }

        /** The form written to the file. */
        Object stored(Object value) {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        Integer fromStored(Object raw) {
            // TOML reads whole numbers as Integer, or as Long when they do not fit in an int.
            if (raw instanceof Long l && l == l.intValue()) {
                return l.intValue();
            }
            return raw instanceof Integer i ? i : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        Long fromStored(Object raw) {
            return raw instanceof Integer || raw instanceof Long ? ((Number) raw).longValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        Double fromStored(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    /** Held in the file by constant name; names match ignoring case. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        @SuppressWarnings("unchecked")
        E fromStored(Object raw) {
            Class<?> type = ((Enum<?>) super.spec.getDefault()).getDeclaringClass();
            if (type.isInstance(raw)) {
                return (E) raw;
            }
            if (raw instanceof String name) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equalsIgnoreCase(name.strip())) {
                        return (E) constant;
                    }
                }
            }
            return null;
        }

        @Override
        Object stored(Object value) {
            return ((Enum<?>) value).name();
        }
    }
}
