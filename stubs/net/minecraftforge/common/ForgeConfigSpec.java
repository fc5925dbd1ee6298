// Stand-in for the Forge class net.minecraftforge.common.ForgeConfigSpec.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    // Missing file: defaults. A value of the wrong type or out of range keeps its default.
    public void load(Path file) {
        // Forge corrects invalid or missing entries and writes them back to the file, but this
        // stub only falls back to defaults in memory and never writes.
        for (ConfigValue<?> v : values) v.loaded = null;
        if (!Files.exists(file)) return;
        Config c;
        try (Reader r = Files.newBufferedReader(file)) {
            c = new TomlParser().parse(r);
        } catch (Exception e) {
            System.out.println("[config] cannot read " + file + " (" + e.getMessage() + "), using defaults");
            return;
        }
        for (ConfigValue<?> v : values) {
            Object raw = c.get(v.path);
            if (raw == null) continue;
            v.set(raw);
            if (v.loaded == null)
                System.out.println("[config] " + String.join(".", v.path) + " = " + raw + " is invalid, using " + v.def);
        }
        System.out.println("[config] loaded " + file);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops the comment, whereas Forge attaches it to the next defined value and writes it
         * into the file.
         */
        public Builder comment(String comment) { return this; }
        public Builder push(String section) { path.add(section); return this; }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v) { values.add(v); return v; }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), def, o -> o instanceof Boolean b ? b : null));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), def, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def, o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max ? ((Number) o).intValue() : null));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) {
            return add(new EnumValue<>(path(name), def, o -> {
                for (E e : def.getDeclaringClass().getEnumConstants())
                    if (e == o || e.name().equalsIgnoreCase(String.valueOf(o))) return e;
                return null;
            }));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T def;
        private final Function<Object, T> parse;
        T loaded;

        ConfigValue(List<String> path, T def, Function<Object, T> parse) {
            this.path = path;
            this.def = def;
            this.parse = parse;
        }

        void set(Object raw) { loaded = parse.apply(raw); }
        /**
         * Gives the default when nothing valid was loaded, even before any load, whereas Forge's
         * get throws IllegalStateException until the config is loaded.
         */
        public T get() { return loaded != null ? loaded : def; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> p, Boolean d, Function<Object, Boolean> f) { super(p, d, f); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> p, Integer d, Function<Object, Integer> f) { super(p, d, f); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> p, Double d, Function<Object, Double> f) { super(p, d, f); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> p, E d, Function<Object, E> f) { super(p, d, f); }
    }
}
