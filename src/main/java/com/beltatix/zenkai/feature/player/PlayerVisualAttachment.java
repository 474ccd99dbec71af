package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.feature.race.HairCode;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.LegacyFaceIds;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Aspecto del jugador: colores, rasgos faciales, peinado, marcas y colores por capa.
 * {@code majinControlled} y {@code tailStyleId} son solo del servidor: el payload cosmético
 * del cliente ({@link #loadCosmeticFromClient}) nunca los escribe.
 */
public final class PlayerVisualAttachment {

    public enum Gender { MALE, FEMALE }

    /** Topes de lo que llega del cliente. */
    static final int MAX_ID_LENGTH = 256;
    static final int MAX_LAYER_COLORS = 16;
    static final int MAX_MARKINGS = 3;

    private int skinColorRgb = 0xE0AC69;
    private int hairColorRgb = 0x1A1A1A;
    private int eyeColorRgb = 0x1A1A1A;
    /** Ojo derecho; -1 = igual que el izquierdo. */
    private int eyeColorRightRgb = -1;
    private int auraColorRgb = 0xFFFFFF;
    private boolean customSkinColor, customAuraColor;
    private Gender gender = Gender.MALE;
    /** Rasgo por categoría; sin entrada = ninguno. */
    private final Map<FaceCategory, ResourceLocation> faceParts = new EnumMap<>(FaceCategory.class);
    private String hairStyleId = "";
    private String tailStyleId = "";
    private boolean majinControlled;
    private boolean renderRaceSkin = true;
    private boolean hideVanillaBody = true;
    /** Color por índice de capa; -1 = sin color. */
    private int[] layerColors = new int[0];
    private final List<ResourceLocation> markings = new ArrayList<>();
    /** Biblioteca de pelos importados; solo viaja en {@link #saveFull} y {@link #saveForTracker}. */
    private final List<CustomHairLibrary.Entry> customHairs = new ArrayList<>();

    public static PlayerVisualAttachment get(Player p) { return p.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()); }

    // ── colores ──────────────────────────────────────────────────────────────────

    public int getSkinColorRgb() { return skinColorRgb; }
    public void setSkinColorRgb(int rgb) { skinColorRgb = rgb; }
    public int getHairColorRgb() { return hairColorRgb; }
    public void setHairColorRgb(int rgb) { hairColorRgb = rgb; }
    public int getEyeColorRgb() { return eyeColorRgb; }
    public void setEyeColorRgb(int rgb) { eyeColorRgb = rgb; }

    public int getEyeColorRightRgb() { return eyeColorRightRgb; }
    /** Un negativo quita la heterocromía. */
    public void setEyeColorRightRgb(int rgb) { eyeColorRightRgb = rgb < 0 ? -1 : rgb; }
    /** El color del ojo derecho, o el del izquierdo si no tiene propio. */
    public int resolvedEyeColorRightRgb() { return eyeColorRightRgb < 0 ? eyeColorRgb : eyeColorRightRgb; }

    public int getAuraColorRgb() { return auraColorRgb; }
    public void setAuraColorRgb(int rgb) { auraColorRgb = rgb; }
    public boolean isCustomSkinColor() { return customSkinColor; }
    public void setCustomSkinColor(boolean v) { customSkinColor = v; }
    public boolean isCustomAuraColor() { return customAuraColor; }
    public void setCustomAuraColor(boolean v) { customAuraColor = v; }

    // ── forma del cuerpo y rasgos ────────────────────────────────────────────────

    public Gender getGender() { return gender; }
    public void setGender(Gender g) { gender = g; }

    @Nullable public ResourceLocation getFacePart(FaceCategory c) { return faceParts.get(c); }
    /** {@code null} = ningún rasgo de esa categoría. */
    public void setFacePart(FaceCategory c, @Nullable ResourceLocation id) {
        if (id == null) faceParts.remove(c);
        else faceParts.put(c, id);
    }

    public String getHairStyleId() { return hairStyleId; }
    public void setHairStyleId(String id) { hairStyleId = id; }
    /** El peinado de catálogo elegido; {@code null} = calvo, o un pelo propio ({@code custom:}). */
    @Nullable public ResourceLocation getHairStyle() {
        return HairCode.isCustom(hairStyleId) || "none".equals(hairStyleId) ? null : boundedId(hairStyleId);
    }
    public void setHairStyle(@Nullable ResourceLocation id) { hairStyleId = id == null ? "none" : id.toString(); }
    public String getTailStyleId() { return tailStyleId; }
    public void setTailStyleId(String id) { tailStyleId = id; }
    public boolean isMajinControlled() { return majinControlled; }
    public void setMajinControlled(boolean v) { majinControlled = v; }
    public boolean shouldRenderRaceSkin() { return renderRaceSkin; }
    public void setRenderRaceSkin(boolean v) { renderRaceSkin = v; }
    public boolean shouldHideVanillaBody() { return hideVanillaBody; }
    public void setHideVanillaBody(boolean v) { hideVanillaBody = v; }

    // ── colores por capa ─────────────────────────────────────────────────────────

    public int layerColorCount() { return layerColors.length; }
    public boolean hasLayerColor(int i) { return i >= 0 && i < layerColors.length && layerColors[i] >= 0; }
    public int getLayerColorRgb(int i) { return hasLayerColor(i) ? layerColors[i] : -1; }

    /** Fija el color de la capa {@code i} (hasta {@link #MAX_LAYER_COLORS}); los huecos quedan sin color. */
    public void setLayerColorRgb(int i, int rgb) {
        if (i < 0 || i >= MAX_LAYER_COLORS) return;
        if (i >= layerColors.length) {
            int old = layerColors.length;
            layerColors = Arrays.copyOf(layerColors, i + 1);
            Arrays.fill(layerColors, old, i + 1, -1);
        }
        layerColors[i] = rgb;
    }

    // ── marcas ───────────────────────────────────────────────────────────────────

    public List<ResourceLocation> getMarkings() { return Collections.unmodifiableList(markings); }

    /** false si ya la tiene o si ya lleva {@link #MAX_MARKINGS}. */
    public boolean addMarking(ResourceLocation id) {
        if (markings.contains(id) || markings.size() >= MAX_MARKINGS) return false;
        return markings.add(id);
    }

    public boolean removeMarking(ResourceLocation id) { return markings.remove(id); }

    public void clearMarkings() { markings.clear(); }

    // ── pelos importados ─────────────────────────────────────────────────────────

    public List<CustomHairLibrary.Entry> getCustomHairs() { return Collections.unmodifiableList(customHairs); }
    public void setCustomHairs(List<CustomHairLibrary.Entry> entries) { customHairs.clear(); customHairs.addAll(entries); }
    public void addCustomHair(CustomHairLibrary.Entry e) { customHairs.add(e); }
    public boolean removeCustomHair(String id) { return customHairs.removeIf(e -> e.id().equals(id)); }

    @Nullable public CustomHairLibrary.Entry findCustomHair(@Nullable String id) {
        for (CustomHairLibrary.Entry e : customHairs) if (e.id().equals(id)) return e;
        return null;
    }

    /** La entrada de la biblioteca que lleva puesta, o null. */
    @Nullable public CustomHairLibrary.Entry activeCustomHair() { return findCustomHair(CustomHairLibrary.idFromStyle(hairStyleId)); }

    // ── guardado ─────────────────────────────────────────────────────────────────

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("skinColor", skinColorRgb);
        t.putInt("hairColor", hairColorRgb);
        t.putInt("eyeColor", eyeColorRgb);
        t.putInt("eyeColorRight", eyeColorRightRgb);
        t.putInt("auraColor", auraColorRgb);
        t.putBoolean("customSkinColor", customSkinColor);
        t.putBoolean("customAuraColor", customAuraColor);
        t.putString("gender", gender.name());
        CompoundTag face = new CompoundTag();
        faceParts.forEach((c, id) -> face.putString(c.key(), id.toString()));
        t.put("faceParts", face);
        t.putString("hairStyleId", hairStyleId);
        t.putString("tailStyleId", tailStyleId);
        t.putBoolean("majinControlled", majinControlled);
        t.putBoolean("renderRaceSkin", renderRaceSkin);
        t.putBoolean("hideVanillaBody", hideVanillaBody);
        t.putIntArray("layerColors", layerColors);
        ListTag marks = new ListTag();
        for (ResourceLocation m : markings) marks.add(StringTag.valueOf(m.toString()));
        t.put("markings", marks);
        return t;
    }

    /** A disco: todo más la biblioteca entera. */
    public CompoundTag saveFull() {
        CompoundTag t = save();
        t.put("customHairs", CustomHairLibrary.save(customHairs));
        return t;
    }

    /** A quien lo ve: todo más solo el pelo propio puesto. */
    public CompoundTag saveForTracker() {
        CompoundTag t = save();
        CustomHairLibrary.Entry worn = activeCustomHair();
        t.put("customHairs", CustomHairLibrary.save(worn == null ? List.of() : List.of(worn)));
        return t;
    }

    /** Carga todo, también los campos del servidor (disco y sync). */
    public void load(CompoundTag t) {
        // Without the key (a snapshot or a plain save()) the library stays as it is.
        if (t.contains("customHairs")) setCustomHairs(CustomHairLibrary.load(t.getList("customHairs", Tag.TAG_COMPOUND)));
        loadCosmetic(t, false);
        tailStyleId = t.getString("tailStyleId");
        majinControlled = t.getBoolean("majinControlled");
    }

    /** Lo que el cliente puede elegir: todo menos los campos del servidor, con sus ids acotados. */
    public void loadCosmeticFromClient(CompoundTag t) {
        loadCosmetic(t, true);
    }

    private void loadCosmetic(CompoundTag t, boolean fromClient) {
        if (t.contains("skinColor")) skinColorRgb = t.getInt("skinColor");
        if (t.contains("hairColor")) hairColorRgb = t.getInt("hairColor");
        if (t.contains("eyeColor")) eyeColorRgb = t.getInt("eyeColor");
        if (t.contains("eyeColorRight")) setEyeColorRightRgb(t.getInt("eyeColorRight"));
        if (t.contains("auraColor")) auraColorRgb = t.getInt("auraColor");
        customSkinColor = t.getBoolean("customSkinColor");
        customAuraColor = t.getBoolean("customAuraColor");
        // An unknown gender keeps the current one.
        for (Gender g : Gender.values()) if (g.name().equals(t.getString("gender"))) gender = g;
        // Face parts are replaced whole; a malformed id leaves its category empty.
        faceParts.clear();
        CompoundTag face = t.getCompound("faceParts");
        for (FaceCategory c : FaceCategory.values()) {
            ResourceLocation id = boundedId(face.getString(c.key()));
            // Saves without faceParts carry the old numeric indexes.
            if (!t.contains("faceParts")) id = LegacyFaceIds.fromIndex(c, t.getInt(c == FaceCategory.EYES ? "eyeIndex" : c.key() + "Index"));
            if (id != null) faceParts.put(c, LegacyFaceIds.renamed(id));
        }
        // A malformed hair style keeps the current one; from the client a custom one must be in the library.
        // An empty one (no hair chosen yet, as after a reset) comes only from the server's copy.
        String hair = legacyHair(t.getString("hairStyleId"));
        if (HairCode.isCustom(hair) ? hair.length() <= MAX_ID_LENGTH && (!fromClient || findCustomHair(CustomHairLibrary.idFromStyle(hair)) != null)
                : boundedId(hair) != null || hair.isEmpty() && !fromClient) hairStyleId = hair;
        renderRaceSkin = !t.contains("renderRaceSkin") || t.getBoolean("renderRaceSkin");
        hideVanillaBody = !t.contains("hideVanillaBody") || t.getBoolean("hideVanillaBody");
        int[] layers = t.getIntArray("layerColors");
        layerColors = Arrays.copyOf(layers, Math.min(layers.length, MAX_LAYER_COLORS));
        markings.clear();
        ListTag marks = t.getList("markings", Tag.TAG_STRING);
        for (int i = 0; i < marks.size(); i++) {
            ResourceLocation id = boundedId(marks.getString(i));
            if (id != null) addMarking(id);
        }
    }

    /** Ids de peinado de guardados viejos: hairN / zenkai:legacy_N(_ssj) al formato nuevo. */
    private static String legacyHair(String raw) {
        if (raw.equals("bald") || raw.equals("hair0")) return "none";
        if (raw.matches("hair[0-9]+") || raw.matches("zenkai:legacy_[0-9]+")) return "zenkai:classic";
        if (raw.matches("zenkai:legacy_[0-9]+_ssj")) return "zenkai:classic_ssj";
        return raw;
    }

    /** Un id con forma de ResourceLocation y de largo razonable, o null. */
    @Nullable
    private static ResourceLocation boundedId(String raw) {
        if (raw.isEmpty() || raw.length() > MAX_ID_LENGTH) return null;
        return ResourceLocation.tryParse(raw);
    }
}
