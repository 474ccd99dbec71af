package com.beltatix.zenkai.feature.race.hair;

import com.beltatix.zenkai.feature.race.HairCode;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodeException;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.StrandSet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * The player's imported custom hair codes.
 *
 * <p>An entry is keyed by a hash of its code (whitespace ignored), so identical codes share one entry
 * regardless of the name shown for it.
 */
public final class CustomHairLibrary {

    /**
     * Holds only static helpers and constants, so it cannot be created.
     */
    private CustomHairLibrary() {}

    /**
     * Cap on the library size. prepare rejects an import once this many entries exist, and load
     * keeps at most this many.
     */
    public static final int MAX_ENTRIES = 16;
    /** Largest accepted pasted code. */
    public static final int MAX_CODE_LENGTH = 30_000;
    /** Longest display name kept; longer names are truncated. */
    public static final int MAX_NAME_LENGTH = 32;

    /** One imported code. */
    public record Entry(String id, String name, String code) {
        /** The persisted hair-style id ({@code custom:<id>}) that selects this entry. */
        public String styleId() { return "custom:" + id; }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", id);
            tag.putString("name", name);
            tag.putString("code", code);
            return tag;
        }

        /** Returns {@code null} when the tag is not a usable entry. */
        public static @Nullable Entry load(CompoundTag tag) {
            String code = tag.getString("code");
            // Codes that are empty or too long are dropped, just as prepare would reject them.
            if (code.isEmpty() || code.length() > MAX_CODE_LENGTH) return null;
            String name = cleanName(tag.getString("name"));
            // The id is recomputed from the code rather than read from the tag, so an entry always
            // has the id of its own code. A blank name becomes "Custom".
            return new Entry(idOf(code), name.isEmpty() ? "Custom" : name, code);
        }
    }

    /**
     * Stable id of a pasted code: the first 12 hex characters of the SHA-1 of the code with its
     * whitespace removed.
     */
    public static String idOf(String code) {
        try {
            // Whitespace is stripped before hashing, so "AB CD" and "ABCD" get the same id.
            byte[] hash = MessageDigest.getInstance("SHA-1")
                    .digest(strip(code).getBytes(StandardCharsets.UTF_8));
            // Six bytes become 12 lowercase hex characters, which is exactly the shape idFromStyle
            // accepts.
            return HexFormat.of().formatHex(hash, 0, 6);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // SHA-1 is mandatory on every JVM
        }
    }

    /** Pulls the imported-entry id out of a {@code custom:<id>} hair style, or {@code null}. */
    public static @Nullable String idFromStyle(@Nullable String hairStyleId) {
        if (!HairCode.isCustom(hairStyleId)) return null;
        String id = hairStyleId.substring("custom:".length());
        // Anything not in idOf's 12-lowercase-hex shape yields null.
        return id.matches("[0-9a-f]{12}") ? id : null;
    }

    /** Trims, drops control characters and truncates a player-entered name. Never returns null. */
    public static String cleanName(@Nullable String raw) {
        // Control characters go before the strip, so a name that is only control characters and
        // spaces becomes empty.
        String s = raw == null ? "" : raw.replaceAll("\\p{Cntrl}", "").strip();
        // The result is stripped again so a cut at a space leaves no trailing blank. A
        // 40-character name comes back with 32 characters or fewer.
        if (s.length() > MAX_NAME_LENGTH) s = s.substring(0, MAX_NAME_LENGTH).strip();
        return s;
    }

    /** Drops all whitespace from {@code code}. */
    static String strip(String code) {
        var sb = new StringBuilder(code.length());
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (!Character.isWhitespace(c)) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Prepares a new entry to import: the cleaned code, its content id, and the name to show.
     *
     * <p>An entry with the same content id is rejected, so re-importing an identical code adds nothing.
     *
     * @param library    the library as it stands (for the duplicate + capacity checks)
     * @param wantedName the name the importer wants to show, or {@code null}
     * @param rawCode    the pasted code
     * @throws HairCodeException the specific reason (empty / too long / duplicate / library full /
     *                           invalid or corrupt)
     */
    public static Entry prepare(List<Entry> library, @Nullable String wantedName, String rawCode)
            throws HairCodeException {
        // A null code is treated as empty and reported as "empty".
        String code = strip(rawCode == null ? "" : rawCode);
        if (code.isEmpty()) {
            throw new HairCodeException("empty");
        }
        // Length is measured after whitespace is stripped, so spacing in a paste does not count
        // toward the limit.
        if (code.length() > MAX_CODE_LENGTH) {
            throw new HairCodeException("too_long", code.length(), MAX_CODE_LENGTH);
        }
        String id = idOf(code);
        // The duplicate check comes before the capacity check, so re-importing into a full library
        // reports "duplicate" rather than "library_full".
        for (Entry e : library) {
            if (e.id().equals(id)) throw new HairCodeException("duplicate", e.name());
        }
        if (library.size() >= MAX_ENTRIES) {
            throw new HairCodeException("library_full", MAX_ENTRIES);
        }

        // Decoding is the costly step and runs only after the cheap checks pass. Only the base
        // variant's name is used.
        StrandSet base = HairCodes.decode(code).variants().base(); // throws HairCodeException if invalid/corrupt
        String name = cleanName(wantedName);
        if (name.isEmpty()) {
            // Name order: the importer's name, then the name stored in the code, then a numbered
            // generic label.
            String fromCode = cleanName(base.name());
            // A name of "Custom" tells entries apart no better than none; use a numbered generic label.
            name = (fromCode.isEmpty() || fromCode.equalsIgnoreCase("custom"))
                    ? nextGenericName(library)
                    : fromCode;
        }
        return new Entry(id, name, code);
    }

    /** The lowest free "Custom N" label, so imported codes stay distinguishable. */
    private static String nextGenericName(List<Entry> library) {
        // This ends within library.size() + 1 tries, because each entry can block at most one
        // candidate.
        for (int n = 1; ; n++) {
            String candidate = "Custom " + n;
            boolean used = false;
            // The comparison ignores case, so "custom 1" also blocks "Custom 1".
            for (Entry e : library) used |= e.name().equalsIgnoreCase(candidate);
            if (!used) return candidate;
        }
    }

    public static ListTag save(List<Entry> library) {
        ListTag list = new ListTag();
        for (Entry e : library) list.add(e.save());
        return list;
    }

    public static List<Entry> load(ListTag list) {
        List<Entry> out = new ArrayList<>();
        // Skipped entries (non-compound, unusable, duplicate) do not count toward MAX_ENTRIES.
        for (int i = 0; i < list.size() && out.size() < MAX_ENTRIES; i++) {
            if (list.get(i).getId() != Tag.TAG_COMPOUND) continue;
            Entry e = Entry.load(list.getCompound(i));
            if (e == null) continue;
            boolean dup = false;
            // The first occurrence of an id is kept and later ones are dropped.
            for (Entry o : out) dup |= o.id().equals(e.id()); // at most one entry per content id
            if (!dup) out.add(e);
        }
        return out;
    }
}
