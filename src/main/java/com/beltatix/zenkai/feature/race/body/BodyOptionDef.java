package com.beltatix.zenkai.feature.race.body;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beltatix.zenkai.feature.Race;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Una opción de cuerpo del catálogo del jugador, cargada desde
 * {@code data/<namespace>/zenkai_body_options/<category>/<name>.json}.
 * La {@code category} (p. ej. {@code "head"}) y el {@code name} se
 * derivan de la ruta (carpeta y archivo); el JSON solo declara metadatos:
 * <ul>
 *   <li>{@code bones} — los huesos que añade la opción.</li>
 *   <li>{@code races} — si no está vacía, solo esas razas pueden elegir
 *       la opción; si no, vale para todas.</li>
 *   <li>{@code sort}, {@code default} y {@code coming_soon} — orden,
 *       opción por defecto y placeholder no jugable.</li>
 * </ul>
 *
 * @see BodyCatalog
 */
public record BodyOptionDef(ResourceLocation id, String category, int sort, List<String> races,
                            List<String> bones, boolean isDefault, boolean comingSoon) {

    private static final StreamCodec<ByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());

    /**
     * Fields are written and read in the same fixed order. Adding or reordering a field means
     * changing both lambdas together.
     */
    public static final StreamCodec<FriendlyByteBuf, BodyOptionDef> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> {
                buf.writeResourceLocation(d.id());
                buf.writeUtf(d.category());
                buf.writeVarInt(d.sort());
                STRINGS.encode(buf, d.races());
                STRINGS.encode(buf, d.bones());
                buf.writeBoolean(d.isDefault());
                buf.writeBoolean(d.comingSoon());
            },
            buf -> new BodyOptionDef(buf.readResourceLocation(), buf.readUtf(), buf.readVarInt(), STRINGS.decode(buf), STRINGS.decode(buf),
                    buf.readBoolean(), buf.readBoolean()));

    /** Nombre de la opción dentro de su categoría (lo que sigue a la primera barra de la ruta). */
    public String name() {
        String p = id.getPath();
        int slash = p.indexOf('/');
        // "head/round" yields "round". Only the first slash splits, so "head/a/b" yields "a/b".
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** Clave de idioma ({@code body_option.<namespace>.<category>.<name>}). */
    public String langKey() {
        // toLanguageKey gives "body_option.zenkai.head/round", and the replace turns it into
        // "body_option.zenkai.head.round".
        return id.toLanguageKey("body_option").replace('/', '.');
    }

    /** {@code true} si la raza {@code race} puede elegir esta opción; sin {@code races} definido, vale para todas. */
    public boolean allows(Race race) {
        // races are lower-cased when parsed, so the enum name is lower-cased too before comparing.
        // A null race passes only when races is empty.
        return races.isEmpty() || (race != null && races.contains(race.name().toLowerCase(Locale.ROOT)));
    }

    /** Parsea el JSON de una opción ya identificada por su {@code id} y {@code category}. */
    public static BodyOptionDef parse(ResourceLocation id, String category, JsonObject o, Consumer<String> warn) {
        List<String> bones = strings(o, "bones", false);
        // A missing "bones" only warns; the option still loads with an empty list.
        if (!o.has("bones")) warn.accept("sin \"bones\" (usa [] si la opción no añade huesos)");
        return new BodyOptionDef(id, category,
                o.has("sort") ? o.get("sort").getAsInt() : 1000,
                strings(o, "races", true),
                bones,
                o.has("default") && o.get("default").getAsBoolean(),
                o.has("coming_soon") && o.get("coming_soon").getAsBoolean());
    }

    /** Lee un array de strings opcional; {@code lower} normaliza a minúsculas (razas). */
    private static List<String> strings(JsonObject o, String key, boolean lower) {
        List<String> out = new ArrayList<>();
        if (!o.has(key)) return out;
        // Throws if the key is not an array. The exception reaches the loader, which skips the
        // whole file.
        JsonArray array = o.getAsJsonArray(key);
        for (JsonElement e : array) out.add(lower
                ? e.getAsString().toLowerCase(Locale.ROOT) : e.getAsString());
        return out;
    }
}
