package com.beltatix.zenkai.feature.race.hair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.race.face.FaceLayer;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Peinado registrado en el catálogo.
 *
 * <p>Tipos (ver {@link Representation}):
 * <ul>
 *   <li>{@link Representation#GEO} — {@code model} + {@code texture}.</li>
 *   <li>{@link Representation#CODE} — un string {@code code}, con la textura
 *       blanca por defecto.</li>
 * </ul>
 */
public record HairStyleDef(
        ResourceLocation id,
        int sort,
        Set<Race> races,
        /** Razas para las que es el peinado por defecto ({@code default_for}). */
        Set<Race> defaultFor,
        Representation representation,
        /** Solo {@link Representation#GEO}: el modelo a usar. */
        @Nullable ResourceLocation model,
        ResourceLocation texture,
        FaceLayer.Color color,
        int fixedRgb,
        /** formId → peinado alternativo para esa forma. Vacío = usa el propio. */
        Map<ResourceLocation, ResourceLocation> formOverrides,
        /** ¿Lo puede elegir el usuario? */
        boolean selectable,
        /** Carpeta del catálogo (ver {@link HairFolderDef}); en peinados de packs, el pack. */
        @Nullable ResourceLocation folder,
        /** Solo {@link Representation#CODE}: el string del peinado. */
        @Nullable String code,
        /** Nombre para mostrar ({@code name}); {@code null} = el de traducción. */
        @Nullable String name
) {
    /** Longitud máxima de {@code code}, en el JSON y en red. */
    public static final int MAX_CODE_LENGTH = 30000;

    /**
     * writeEnum sends the ordinal, so both sides must share this constant order.
     */
    public enum Representation { GEO, TEXTURE, CODE }

    /** Codec de red: el catálogo entero viaja en {@link HairCatalogSyncPacket}. */
    public static final StreamCodec<FriendlyByteBuf, HairStyleDef> STREAM_CODEC =
            StreamCodec.of(HairStyleDef::write, HairStyleDef::read);

    public boolean allows(Race race) {
        // parse has already removed exclude_races, so this is the final allowed set.
        return races.contains(race);
    }

    public boolean isDefaultFor(Race race) {
        return defaultFor.contains(race);
    }

    /** Peinado efectivo para una forma (puede ser el propio). */
    public ResourceLocation styleForForm(@Nullable ResourceLocation formId) {
        if (formId == null) return id;
        // A form without an override falls back to this style.
        return formOverrides.getOrDefault(formId, id);
    }

    public String translationKey() {
        // "zenkai:pack/spiky_long" gives "hair_style.zenkai.pack.spiky_long".
        return "hair_style." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Nombre de una carpeta: explícito si lo hay; traducción; path como último recurso. */
    public static Component folderName(ResourceLocation folder) {
        com.beltatix.zenkai.feature.race.hair.HairFolderDef def = HairCatalog.folder(folder);
        if (def != null && def.name() != null) return Component.literal(def.name());
        // Folder "zenkai:my_pack" gives the key "hair_folder.zenkai.my_pack" and the fallback "my
        // pack".
        return Component.translatableWithFallback("hair_folder."
                + folder.getNamespace() + "." + folder.getPath().replace('/', '.'), folder.getPath().replace('_', ' '));
    }

    /** Icono de una carpeta: el explícito si existe; si no, {@code textures/gui/hair_folders/<path>.png}. */
    public static ResourceLocation folderIcon(ResourceLocation folder) {
        com.beltatix.zenkai.feature.race.hair.HairFolderDef def = HairCatalog.folder(folder);
        if (def != null && def.icon() != null) return def.icon();
        // Folder "zenkai:saiyan" gives "zenkai:textures/gui/hair_folders/saiyan.png".
        return ResourceLocation.fromNamespaceAndPath(
                folder.getNamespace(), "textures/gui/hair_folders/" + folder.getPath() + ".png");
    }

    /** Nombre para mostrar: {@code name} explícito; si no, la traducción; si falta, el path. */
    public Component displayName() {
        if (name != null) return Component.literal(name);
        String path = id.getPath();
        // The fallback is the last path segment with spaces for underscores, so "pack/spiky_long"
        // shows as "spiky long", and a path without '/' is used whole because lastIndexOf gives
        // -1.
        String fallback = path.substring(path.lastIndexOf('/') + 1).replace('_', ' ');
        return Component.translatableWithFallback(translationKey(), fallback);
    }

    /**
     * Parsea una entrada del JSON. Campos obligatorios: {@code model} (solo
     * geo) y {@code code} (solo code). Los opcionales tienen default
     * ({@code representation} → geo, {@code texture} → placeholder blanco
     * solo en code, {@code color} → hair, {@code sort} → 1000,
     * races → todas, {@code default_for} → nadie).
     */
    public static HairStyleDef parse(ResourceLocation id, JsonObject o, Consumer<String> warn) {
        Set<Race> races = readRaceList(o, "races", true, warn);
        // Exclusion runs after inclusion, so a race in both lists is excluded, and readRaceList
        // returns a new mutable set, which removeAll needs.
        races.removeAll(readRaceList(o, "exclude_races", false, warn));
        // default_for is not checked against races, so a style can be the default for a race it
        // does not allow.
        Set<Race> defaultFor = readRaceList(o, "default_for", false, warn);
        Representation rep = Representation.valueOf(
                GsonHelper.getAsString(o, "representation", "geo").toUpperCase(Locale.ROOT));
        ResourceLocation model = o.has("model")
                ? ResourceLocation.parse(GsonHelper.getAsString(o, "model")) : null;
        if (rep == Representation.GEO && model == null)
            throw new IllegalArgumentException("geo sin \"model\"");
        String code = o.has("code") ? GsonHelper.getAsString(o, "code") : null;
        // Empty codes and codes over MAX_CODE_LENGTH are rejected here, the same limit write and
        // read use.
        if (rep == Representation.CODE && (code == null || code.isEmpty() || code.length() > MAX_CODE_LENGTH))
            throw new IllegalArgumentException("code sin \"code\" válido");
        ResourceLocation texture = ResourceLocation.parse(GsonHelper.getAsString(o, "texture",
                rep == Representation.CODE ? "zenkai:textures/customization/hair/flat_white.png" : null));
        FaceLayer colorLayer = FaceLayer.Color.parse(texture, GsonHelper.getAsString(o, "color", null),
                FaceLayer.Color.HAIR);

        // Parsed in JSON order, but Map.copyOf then makes the map immutable with unspecified
        // iteration order.
        Map<ResourceLocation, ResourceLocation> overrides = new LinkedHashMap<>();
        if (o.has("form_overrides")) {
            JsonObject fo = GsonHelper.getAsJsonObject(o, "form_overrides");
            for (String form : fo.keySet())
                overrides.put(ResourceLocation.parse(form),
                        ResourceLocation.parse(fo.get(form).getAsString()));
        }
        return new HairStyleDef(id, GsonHelper.getAsInt(o, "sort", 1000), races, defaultFor, rep, model,
                texture, colorLayer.color(), colorLayer.fixedRgb(), Map.copyOf(overrides),
                GsonHelper.getAsBoolean(o, "selectable", true),
                o.has("folder") ? ResourceLocation.parse(GsonHelper.getAsString(o, "folder")) : null,
                code, o.has("name") ? GsonHelper.getAsString(o, "name") : null);
    }

    /** Nombres de raza que no existan ({@link Race}) se saltan con aviso. */
    static Set<Race> readRaceList(JsonObject o, String key, boolean absentMeansAll, Consumer<String> warn) {
        if (!o.has(key)) {
            // An absent key means all races for "races" and none for the other keys, while a
            // present but empty array means none.
            return absentMeansAll ? EnumSet.allOf(Race.class) : EnumSet.noneOf(Race.class);
        }
        EnumSet<Race> out = EnumSet.noneOf(Race.class);
        JsonArray arr = GsonHelper.getAsJsonArray(o, key);
        for (JsonElement el : arr) {
            // Names are upper-cased, so lowercase names in the JSON match the enum constants.
            String s = el.getAsString().toUpperCase(Locale.ROOT);
            try {
                out.add(Race.valueOf(s));
            } catch (IllegalArgumentException e) {
                warn.accept("raza desconocida '" + s + "' en \"" + key + "\"");
            }
        }
        return out;
    }

    /**
     * Field order must match read exactly, and each nullable field follows a presence flag.
     */
    private static void write(FriendlyByteBuf buf, HairStyleDef d) {
        buf.writeResourceLocation(d.id);
        buf.writeVarInt(d.sort);
        writeRaces(buf, d.races);
        writeRaces(buf, d.defaultFor);
        buf.writeEnum(d.representation);
        buf.writeBoolean(d.model != null);
        if (d.model != null) buf.writeResourceLocation(d.model);
        buf.writeResourceLocation(d.texture);
        buf.writeEnum(d.color);
        // writeInt keeps any 32-bit value in a fixed four bytes.
        buf.writeInt(d.fixedRgb);
        buf.writeVarInt(d.formOverrides.size());
        for (Map.Entry<ResourceLocation, ResourceLocation> e : d.formOverrides.entrySet()) {
            buf.writeResourceLocation(e.getKey());
            buf.writeResourceLocation(e.getValue());
        }
        buf.writeBoolean(d.selectable);
        buf.writeBoolean(d.folder != null);
        if (d.folder != null) buf.writeResourceLocation(d.folder);
        buf.writeBoolean(d.code != null);
        if (d.code != null) buf.writeUtf(d.code, MAX_CODE_LENGTH);
        buf.writeBoolean(d.name != null);
        if (d.name != null) buf.writeUtf(d.name, 128);
    }

    private static HairStyleDef read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        int sort = buf.readVarInt();
        Set<Race> races = readRaces(buf);
        Set<Race> defaultFor = readRaces(buf);
        Representation rep = buf.readEnum(Representation.class);
        ResourceLocation model = buf.readBoolean() ? buf.readResourceLocation() : null;
        ResourceLocation texture = buf.readResourceLocation();
        FaceLayer.Color color = buf.readEnum(FaceLayer.Color.class);
        int fixed = buf.readInt();
        int n = buf.readVarInt();
        // The override count is capped at 256 before the loop runs.
        if (n > 256) throw new IllegalArgumentException("form_overrides: " + n + " entradas");
        Map<ResourceLocation, ResourceLocation> overrides = new LinkedHashMap<>();
        for (int i = 0; i < n; i++)
            overrides.put(buf.readResourceLocation(), buf.readResourceLocation());
        boolean selectable = buf.readBoolean();
        ResourceLocation folder = buf.readBoolean() ? buf.readResourceLocation() : null;
        // The code and name limits here match the ones write uses.
        String code = buf.readBoolean() ? buf.readUtf(MAX_CODE_LENGTH) : null;
        String name = buf.readBoolean() ? buf.readUtf(128) : null;
        return new HairStyleDef(id, sort, races, defaultFor, rep, model, texture, color, fixed,
                Map.copyOf(overrides), selectable, folder, code, name);
    }

    private static void writeRaces(FriendlyByteBuf buf, Set<Race> set) {
        int mask = 0;
        // One bit per ordinal, so ordinals 0 and 2 give mask 5, and only ordinals 0 to 31 fit
        // because a shift by 32 wraps to bit 0.
        for (Race r : set) mask |= 1 << r.ordinal();
        buf.writeVarInt(mask);
    }

    private static Set<Race> readRaces(FriendlyByteBuf buf) {
        int mask = buf.readVarInt();
        EnumSet<Race> out = EnumSet.noneOf(Race.class);
        // Bits with no matching Race ordinal are ignored.
        for (Race r : Race.values())
            if ((mask & 1 << r.ordinal()) != 0) out.add(r);
        return out;
    }

}
