// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A mod's config file, {@code <modid>-<type>.toml} under the config folder: plain {@code key = value} lines
 * under {@code [section]} headers. Read into the spec's values when registered, written back on each save.
 */
public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        spec.setConfig(this);
        // Reads the file as soon as the config is built, while NeoForge loads config files later
        // through its config tracker and fires a loading event, which this stub never does.
        load();
    }

    public Type getType() { return type; }

    public String getFileName() { return fileName; }

    /**
     * Every type resolves under the config folder here, while NeoForge keeps SERVER configs in
     * each world's serverconfig folder.
     */
    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }

    /** Reads the file if there is one (a value missing or failing its check keeps the default), then writes it complete. */
    private void load() {
        Path file = getFullPath();
        if (Files.exists(file)) {
            Map<String, ModConfigSpec.ConfigValue<?>> byPath = new HashMap<>();
            for (ModConfigSpec.ConfigValue<?> v : spec.getValues()) byPath.put(String.join(".", v.getPath()), v);
            String section = "";
            try {
                for (String line : Files.readAllLines(file)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]") && !line.contains("=")) {
                        section = line.substring(1, line.length() - 1).strip();
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).strip();
                    ModConfigSpec.ConfigValue<?> value = byPath.get(section.isEmpty() ? key : section + "." + key);
                    if (value != null) read(value, line.substring(eq + 1).strip());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        save();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void read(ModConfigSpec.ConfigValue<T> value, String text) {
        Object def = value.getDefault(), parsed = null;
        try {
            if (def instanceof Boolean) parsed = text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
            else if (def instanceof Integer) parsed = Integer.valueOf(text);
            else if (def instanceof Long) parsed = Long.valueOf(text);
            else if (def instanceof Double) parsed = Double.valueOf(text);
            else if (def instanceof Enum<?> e) parsed = Enum.valueOf((Class) e.getDeclaringClass(), unquote(text));
            else if (def instanceof String) parsed = unquote(text);
            else if (def instanceof List<?> && text.startsWith("[") && text.endsWith("]")) {
                List<String> list = new ArrayList<>();
                String inner = text.substring(1, text.length() - 1).strip();
                if (!inner.isEmpty()) for (String s : inner.split(",")) list.add(unquote(s.strip()));
                parsed = list;
            }
        } catch (IllegalArgumentException e) {
            parsed = null; // not a value of this type: the default stays
        }
        if (parsed != null && value.test(parsed)) value.set((T) parsed);
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static String write(Object v) {
        if (v instanceof Enum<?> e) return "\"" + e.name() + "\"";
        if (v instanceof String s) return "\"" + s + "\"";
        if (v instanceof List<?> l) return "[" + String.join(", ", l.stream().map(ModConfig::write).toList()) + "]";
        return String.valueOf(v);
    }

    /** Writes every value of the spec to the file, grouped under its section. */
    public void save() {
        Map<String, StringBuilder> sections = new LinkedHashMap<>();
        sections.put("", new StringBuilder());
        for (ModConfigSpec.ConfigValue<?> v : spec.getValues()) {
            List<String> path = v.getPath();
            String section = String.join(".", path.subList(0, path.size() - 1));
            sections.computeIfAbsent(section, s -> new StringBuilder("\n[" + s + "]\n"))
                    .append(section.isEmpty() ? "" : "\t").append(path.get(path.size() - 1)).append(" = ").append(write(v.get())).append('\n');
        }
        try {
            Files.createDirectories(getFullPath().getParent());
            // No comments from the spec are written, while NeoForge's TOML writer puts each
            // value's defined comment above it.
            Files.writeString(getFullPath(), String.join("", sections.values()).stripLeading());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
