package com.beltatix.zenkai.feature.race.face;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beltatix.zenkai.feature.Race;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Definición de una parte de cara cargada desde datapack.
 *
 * <p>Una parte se compone de 1..{@value #MAX_LAYERS} capas ({@link FaceLayer});
 * puede declarar capas alternativas por raza ({@link #raceLayers}) y variantes
 * con nombre ({@link #variants}).
 *
 * <p>JSON — una sola capa: <pre>{
 *   "races": ["HUMAN","NAMEKIAN"],      // permitidas (ausente = todas)
 *   "exclude_races": ["MAJIN"],          // se restan de las permitidas
 *   "default_for": ["HUMAN"],            // razas para las que es la parte por defecto
 *   "sort": 10,                          // orden (por defecto 1000)
 *   "texture": "zenkai:textures/entity/face/eyes/round_p.png"
 * }</pre>Capas múltiples (máximo {@link #MAX_LAYERS}; cada capa admite "color" y "eyebrow"):
 * <pre>{
 *   "layers": [{"texture": ".../eyes/neck_scar.png"},
 *              {"texture": ".../eyes/minimal.png", "color": "8A5A2B"}]
 * }</pre>Por raza (sustituye las capas comunes para esa raza, con las mismas reglas de capa):
 * <pre>{
 *   "texture": "zenkai:textures/entity/face/eyes/minimal.png",
 *   "race_layers": {
 *     "ARCOSIAN": [{"texture": ".../eyes/arcosian.png"},
 *                  {"texture": ".../eyes/arcosian_part.png"}]
 *   }
 * }</pre>Variantes (conjuntos de capas con nombre):
 * <pre>{
 *   "texture": "zenkai:textures/entity/face/eyebrows/radas.png",
 *   "variants": {
 *     "blue": [{"texture": "zenkai:textures/entity/face/eyebrows/radas_blue.png"}],
 *     "dark": [{"texture": "zenkai:textures/entity/face/eyebrows/radas_dark.png"}]
 *   }
 * }</pre>
 * Una capa sin "color" toma el color por defecto de su categoría.
 */
public record FacePartDef(
    ResourceLocation id, FaceCategory category, int sort,
    Set<Race> races, Set<Race> defaultFor,
    List<FaceLayer> layers, Map<Race, List<FaceLayer>> raceLayers,
    Map<String, List<FaceLayer>> variants) {

  /** Capas máximas por parte. */
  public static final int MAX_LAYERS = 8;

  /** Compatibilidad: parte sin variantes. */
  public FacePartDef(ResourceLocation id, FaceCategory category, int sort,
      Set<Race> races, Set<Race> defaultFor,
      List<FaceLayer> layers, Map<Race, List<FaceLayer>> raceLayers) {
    // Delegates with an empty variant map, so variant() returns null for every key on parts built
    // this way.
    this(id, category, sort, races, defaultFor, layers, raceLayers, Map.of());
  }

  /** Capas de una variante, o {@code null} si no existe. */
  public java.util.List<FaceLayer> variant(String key) {
    // Returns null, not an empty list, for an unknown key, so callers must check. Keys match the
    // JSON keys exactly, case included.
    return this.variants.get(key);
  }

  /** Capas que usa un jugador de {@code race}: alternativa declarada o las comunes. */
  public List<FaceLayer> layersFor(Race race) {
    // A race with no entry falls back to the common layers. Entries that come from parse are never
    // empty, because an empty race_layers list throws.
    return raceLayers.getOrDefault(race, layers);
  }

  /**
   * {@code true} si la {@code race} puede usar esta parte.
   */
  public boolean allows(Race race) {
    // Las razas sin cejas no usan partes de cejas, aunque el pack las liste
    if (this.category == FaceCategory.EYEBROWS && !RaceFaceTraits.hasEyebrows(race)) {
      // The eyebrow rule wins over the pack's race list.
      return false;
    }
    return races.contains(race);
  }

  /** {@code true} si esta parte es la por defecto de {@code race}.*/
  public boolean isDefaultFor(Race race) {
    return defaultFor.contains(race);
  }

  /**
   * Clave de traducción: {@code face_part.<namespace>.<path con barras→puntos>}.
   */
  public String translationKey() {
    // Example: zenkai:eyes/round_p gives face_part.zenkai.eyes.round_p.
    return "face_part." + id.getNamespace() + "." + id.getPath().replace('/', '.');
  }

  /**
   * Nombre para pantalla; sin traducción se usa el último segmento de la ruta
   * con los guiones bajos como espacios.
   */
  public net.minecraft.network.chat.Component displayName() {
    String path = id.getPath();
    // With no slash, lastIndexOf is -1 and the whole path is used. Example: eyebrows/radas_blue
    // gives "radas blue".
    String fallback = path.substring(path.lastIndexOf('/') + 1).replace('_', ' ');
    return net.minecraft.network.chat.Component.translatableWithFallback(translationKey(), fallback);
  }

  // ── JSON ──────────────────────────────────────────────────────────────────

  /**
   * Parsea el json de una parte. {@code warn} recibe avisos no
   * fatales (raza desconocida, capas sobrantes).
   */
  public static FacePartDef parse(ResourceLocation id, FaceCategory category,
      JsonObject o, java.util.function.Consumer<String> warn) {
    // Filtros de raza: permitidas menos exclusiones. Ausentes = todas.
    Set<Race> races = readRaceList(o, "races", true, warn);
    // Exclusions are subtracted after the allowed set is built. If "races" is absent, they are
    // subtracted from all races. Unknown names only warn.
    races.removeAll(readRaceList(o, "exclude_races", false, warn));
    Set<Race> defaultFor = readRaceList(o, "default_for", false, warn);

    // Capas: "layers" gana; si no, "texture" como una sola capa con el color por defecto.
    List<FaceLayer> layers;
    // "layers" wins even if "texture" is also present. An empty "layers" array does not fall back
    // to "texture"; it throws below.
    if (o.has("layers")) {
      layers = readLayers(GsonHelper.getAsJsonArray(o, "layers"), category, id, warn);
    } else if (o.has("texture")) {
      layers = List.of(new FaceLayer(
          ResourceLocation.parse(GsonHelper.getAsString(o, "texture")),
          category.defaultColor(), 0));
    } else {
      layers = List.of();
    }
    // Every part needs at least one common layer, so layersFor never returns an empty list for
    // races without an override.
    if (layers.isEmpty()) {
      throw new IllegalArgumentException("sin \"layers\" ni \"texture\"");
    }

    // Capas alternativas por raza.
    Map<Race, List<FaceLayer>> raceLayers = new EnumMap<>(Race.class);
    if (o.has("race_layers")) {
      JsonObject rl = GsonHelper.getAsJsonObject(o, "race_layers");
      for (String key : rl.keySet()) {
        Race race;
        try {
          // Race keys are case-insensitive. An unknown race is skipped with a warning and the rest
          // of the part still loads. If two keys name the same race, the later one overwrites the
          // earlier.
          race = Race.valueOf(key.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
          warn.accept("raza desconocida '" + key + "' en \"race_layers\"");
          continue;
        }
        List<FaceLayer> alt = readLayers(GsonHelper.getAsJsonArray(rl, key), category, id, warn);
        // An empty race override fails the whole part, unlike an empty variant, which is dropped.
        if (alt.isEmpty()) {
          throw new IllegalArgumentException("race_layers." + key + " vacío");
        }
        raceLayers.put(race, alt);
      }
    }

    // Variantes en el orden del json; las vacías se ignoran.
    java.util.Map<String, List<FaceLayer>> variants = new java.util.LinkedHashMap<>();
    if (o.has("variants")) {
      JsonObject vo = GsonHelper.getAsJsonObject(o, "variants");
      for (String key : vo.keySet()) {
        // Keys longer than 32 characters cannot be synced (writeUtf/readUtf limit).
        if (key.length() > 32) {
          warn.accept(id + ": variante '" + key + "' supera 32 caracteres, se ignora");
          continue;
        }
        List<FaceLayer> v = readLayers(GsonHelper.getAsJsonArray(vo, key), category, id, warn);
        // Empty variants are dropped without a warning.
        if (v.isEmpty()) continue;
        // read() accepts at most 16 variants per part; the rest are dropped.
        if (variants.size() >= 16) {
          warn.accept(id + ": más de 16 variantes, se usan las primeras 16");
          break;
        }
        variants.put(key, v);
      }
    }

    // "sort" defaults to 1000 when absent.
    return new FacePartDef(id, category,
        GsonHelper.getAsInt(o, "sort", 1000), races, defaultFor, layers,
        java.util.Map.copyOf(raceLayers), java.util.Map.copyOf(variants));
  }

  private static List<FaceLayer> readLayers(JsonArray arr, FaceCategory category,
      ResourceLocation id, java.util.function.Consumer<String> warn) {
    List<FaceLayer> layers = new ArrayList<>();
    for (JsonElement el : arr) {
      // Each element must be an object with "texture". Otherwise Gson throws and the part fails to
      // load.
      JsonObject l = el.getAsJsonObject();
      ResourceLocation tex = ResourceLocation.parse(GsonHelper.getAsString(l, "texture"));
      layers.add(FaceLayer.Color.parse(tex,
              GsonHelper.getAsString(l, "color", null), category.defaultColor())
          .withEyebrow(GsonHelper.getAsBoolean(l, "eyebrow", false)));
    }
    // Keeps the first MAX_LAYERS. Example: 10 layers keep layers 0–7. This also keeps every list
    // within the LAYERS_CODEC limit.
    if (layers.size() > MAX_LAYERS) {
      warn.accept(id + ": " + layers.size() + " capas, se usan las primeras " + MAX_LAYERS);
      layers = layers.subList(0, MAX_LAYERS);
    }
    // Copying detaches the result from the subList view and makes it immutable.
    return List.copyOf(layers);
  }

  private static Set<Race> readRaceList(JsonObject o, String key, boolean absentMeansAll,
      java.util.function.Consumer<String> warn) {
    if (!o.has(key)) {
      // "races" passes true, so absent means every race. "exclude_races" and "default_for" pass
      // false, so absent means none. A present but empty array always gives an empty set.
      return absentMeansAll ? EnumSet.allOf(Race.class) : EnumSet.noneOf(Race.class);
    }
    EnumSet<Race> out = EnumSet.noneOf(Race.class);
    JsonArray arr = GsonHelper.getAsJsonArray(o, key);
    for (JsonElement el : arr) {
      // Upper-cased before lookup, so "human" matches HUMAN. The warning shows the upper-cased
      // name. A non-string element throws.
      String s = el.getAsString().toUpperCase(Locale.ROOT);
      try {
        out.add(Race.valueOf(s));
      } catch (IllegalArgumentException e) {
        warn.accept("raza desconocida '" + s + "' en \"" + key + "\"");
      }
    }
    return out;
  }

  // ── StreamCodec (sync al cliente) ───────────────────────────────────────────

  public static final StreamCodec<FriendlyByteBuf, FacePartDef> STREAM_CODEC =
      StreamCodec.of(FacePartDef::write, FacePartDef::read);

  /**
   * Lists are capped at MAX_LAYERS. Decoding a longer list fails.
   */
  private static final StreamCodec<FriendlyByteBuf, List<FaceLayer>> LAYERS_CODEC =
      FaceLayer.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LAYERS));

  /**
   * The field order here must match read() exactly. A change to one needs the same change to the
   * other.
   */
  private static void write(FriendlyByteBuf buf, FacePartDef d) {
    buf.writeResourceLocation(d.id);
    buf.writeEnum(d.category);
    buf.writeVarInt(d.sort);
    writeRaces(buf, d.races);
    writeRaces(buf, d.defaultFor);
    LAYERS_CODEC.encode(buf, d.layers);
    buf.writeVarInt(d.raceLayers.size());
    for (java.util.Map.Entry<Race, List<FaceLayer>> e : d.raceLayers.entrySet()) {
      buf.writeEnum(e.getKey());
      LAYERS_CODEC.encode(buf, e.getValue());
    }
    buf.writeVarInt(d.variants.size());
    for (java.util.Map.Entry<String, List<FaceLayer>> e : d.variants.entrySet()) {
      // The 32-character key limit must match readUtf(32) in read().
      buf.writeUtf(e.getKey(), 32);
      LAYERS_CODEC.encode(buf, e.getValue());
    }
  }

  private static FacePartDef read(FriendlyByteBuf buf) {
    ResourceLocation id = buf.readResourceLocation();
    FaceCategory category = buf.readEnum(FaceCategory.class);
    int sort = buf.readVarInt();
    Set<Race> races = readRaces(buf);
    Set<Race> defaultFor = readRaces(buf);
    List<FaceLayer> layers = List.copyOf(LAYERS_CODEC.decode(buf));
    int n = buf.readVarInt();
    // A map holds at most one entry per race, so a larger count is rejected before looping.
    if (n > Race.values().length) {
      throw new IllegalArgumentException("race_layers: " + n + " entradas");
    }
    java.util.Map<Race, List<FaceLayer>> raceLayers = new EnumMap<>(Race.class);
    for (int i = 0; i < n; i++) {
      Race race = buf.readEnum(Race.class);
      raceLayers.put(race, List.copyOf(LAYERS_CODEC.decode(buf)));
    }
    int nv = buf.readVarInt();
    // Read accepts at most 16 variants per part.
    if (nv > 16) throw new IllegalArgumentException("variants: " + nv + " entradas");
    java.util.Map<String, List<FaceLayer>> variants = new java.util.LinkedHashMap<>();
    for (int i = 0; i < nv; i++) {
      String key = buf.readUtf(32);
      variants.put(key, List.copyOf(LAYERS_CODEC.decode(buf)));
    }
    return new FacePartDef(id, category, sort, races, defaultFor, layers,
        java.util.Map.copyOf(raceLayers), java.util.Map.copyOf(variants));
  }

  /** Razas como máscara de bits por ordinal. */
  private static void writeRaces(FriendlyByteBuf buf, Set<Race> set) {
    // One bit per ordinal, in an int. Example: ordinals 0 and 2 give 0b101 = 5. Ordinal 32 or
    // above would wrap, because Java masks the shift count.
    int mask = 0;
    for (Race r : set) mask |= 1 << r.ordinal();
    buf.writeVarInt(mask);
  }

  private static Set<Race> readRaces(FriendlyByteBuf buf) {
    // Bits with no matching race are ignored.
    int mask = buf.readVarInt();
    EnumSet<Race> out = EnumSet.noneOf(Race.class);
    for (Race r : Race.values()) {
      if ((mask & (1 << r.ordinal())) != 0) out.add(r);
    }
    return out;
  }
}
