package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dummies de aura: filas de jugadores falsos, cada uno con una forma, parados frente a ti para comparar
 * el aura. Un token que es preset de {@link #PRESETS} se expande a su lista de ids; un token sin preset
 * se trata como id directo.
 *
 * <p>Las filas quedan centradas frente a la mirada y avanzan hacia el fondo.
 * Cada dummy es un {@link RemotePlayer} volteado hacia ti, con
 * {@link com.beltatix.zenkai.feature.player.PlayerStatsAttachment#setChargingKi} prendido y su
 * {@link PlayerFormAttachment} en la forma. Se limpian al desconectarse.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraDummies {

    private AuraDummies() {}

    /** Ids de entidad NEGATIVOS reservados para dummies. */
    private static final int FIRST_ID = -2_000_000;

    /**
     * pos is the fixed spot captured at spawn. onTick puts the player back there every tick.
     */
    private record Dummy(RemotePlayer player, ResourceLocation form, Vec3 pos) {}

    private static final List<Dummy> LIST = new ArrayList<>();

    /**
     * Presets: tokens que no son preset se resuelven como id directo.
     */
    public static final Map<String, List<String>> PRESETS = Map.of(
            "legendary", List.of(
                    "ikari", "ssj_green", "ssj_green_max", "human_legendary",
                    "namek_legendary", "arcosian_legendary", "majin_legendary"),
            "divine", List.of(
                    "ssj_god", "ssj_blue", "ssj_rose",
                    "ssj_blue_evolution", "ssj_rose_evolution",
                    "human_god", "namek_god", "arcosian_god", "majin_god",
                    "ultra_instinct_sign", "ultra_instinct", "ultra_ego", "beast"),
            "ssj", List.of("ssj1", "ssj2", "ssj3", "ssj4",
                    "oozaru", "super_oozaru"));

    /** Distancia a la primera fila, separación lateral dentro de una fila y separación entre filas, en bloques. */
    private static final double DIST = 7.0, SPACING = 2.6, ROW_GAP = 5.0;
    /** Máximo de dummies por fila antes de saltar a la siguiente (hacia el fondo). */
    private static final int PER_ROW = 7;

    /** Spawnea los dummies con tokens+presets. Devuelve cuántos (0 si no hay formas válidas), o -1 sin mundo. */
    public static int spawn(List<String> tokens, List<String> unknown) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Returns before clear(), so with no world or player any existing dummies stay as they
        // are.
        if (level == null || mc.player == null) return -1;
        // Spawning always replaces the previous set. UUIDs and ids repeat per index, so the old
        // entities must be gone before new ones are added.
        clear();

        // Expandir tokens -> ids únicos en orden.
        List<ResourceLocation> forms = new ArrayList<>();
        for (String t : tokens) {
            // A token that is not a preset becomes a one-element list of itself. Names with ':'
            // are parsed as full ids; others go under the zenkai namespace.
            for (String name : PRESETS.getOrDefault(t, List.of(t))) {
                ResourceLocation id = name.contains(":")
                        ? ResourceLocation.parse(name)
                        : ResourceLocation.fromNamespaceAndPath("zenkai", name);
                // Unknown names go to unknown, once per occurrence. A repeated valid id keeps only
                // its first position.
                if (FormRegistry.get(id) == null) { unknown.add(name); continue; }
                if (!forms.contains(id)) forms.add(id);
            }
        }
        float yaw = mc.player.getYRot();
        // Pitch 0 keeps the forward vector horizontal, so dummies stand at the player's height
        // whatever the camera pitch.
        Vec3 fwd = Vec3.directionFromRotation(0f, yaw).normalize(); // adelante (hacia donde mira el user)
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);                    // perpendicular horizontal
        Vec3 origin = mc.player.position();

        for (int i = 0; i < forms.size(); i++) {
            int row = i / PER_ROW, col = i % PER_ROW;
            // Only the last row can be short. With 10 forms: row 0 holds 7, row 1 holds 3.
            int inRow = Math.min(PER_ROW, forms.size() - row * PER_ROW);
            // Lateral simétrico alrededor de 0 (la fila queda centrada); las filas avanzan hacia el fondo.
            double lateral = (col - (inRow - 1) / 2.0) * SPACING;
            Vec3 pos = origin.add(fwd.scale(DIST + row * ROW_GAP)).add(right.scale(lateral));
            ResourceLocation form = forms.get(i);

            // Deterministic per index, so a respawn reuses the same UUIDs. They stay distinct
            // within one spawn.
            UUID uuid = UUID.nameUUIDFromBytes(("zenkai_aura_dummy_" + i).getBytes());
            RemotePlayer rp = new RemotePlayer(level, new GameProfile(uuid, "Dummy " + form.getPath()));
            // Ids count down from FIRST_ID: dummy 0 is −2,000,000 and dummy 3 is −2,000,003. This
            // keeps them out of the range normal entities get.
            rp.setId(FIRST_ID - i);
            // yaw + 180 turns the dummy back toward the player. Head and body yaw are set too, so
            // the model faces the same way.
            rp.moveTo(pos.x, pos.y, pos.z, yaw + 180f, 0f);
            rp.setYHeadRot(yaw + 180f);
            rp.setYBodyRot(yaw + 180f);
            apply(rp, form);
            level.addEntity(rp);
            LIST.add(new Dummy(rp, form, pos));
        }
        // Equals forms.size(); 0 when tokens is empty or every name was unknown.
        return LIST.size();
    }

    /**
     * Prepara un dummy: raza, carga de ki, forma y escala de la forma. Se llama al spawnear y en cada tick;
     * la raza y la escala solo se asignan si difieren.
     */
    private static void apply(RemotePlayer rp, ResourceLocation form) {
        try {
            FormDef def = FormRegistry.get(form);
            // Uses the first race the collection yields. Falls back to HUMAN when the form is
            // missing or lists no races.
            Race race = (def != null && !def.races().isEmpty())
                    ? def.races().iterator().next() : Race.HUMAN;
            PlayerStatsAttachment stats = rp.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
            if (stats.getRace() != race) stats.setRace(race);
            // Set every tick, so the charging flag is forced back on even if something else clears
            // it.
            stats.setChargingKi(true);
            rp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).setFormId(form);
            AttributeInstance scale = rp.getAttribute(Attributes.SCALE);
            // La escala de la forma se aplica solo si difiere.
            if (scale != null && def != null && scale.getBaseValue() != def.scale()) {
                scale.setBaseValue(def.scale());
            }
        } catch (RuntimeException ex) {
            Zenkai.LOGGER.warn("[Zenkai] Muñeco de aura {}: no se pudo preparar ({})", form, ex.toString());
        }
    }

    /** Quita los dummies spawneados del mundo y vacía la lista. */
    public static void clear() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            // Entities are removed only while a level exists. Otherwise the references are just
            // dropped below.
            for (Dummy d : LIST) mc.level.removeEntity(d.player().getId(), Entity.RemovalReason.DISCARDED);
        }
        LIST.clear();
    }

    /** Cada tick: mantén los dummies en su sitio y reaplica su carga/forma; si alguno ya no está en el mundo, los quita todos. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        if (LIST.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // No world: forget the dummies without touching entities.
        if (mc.level == null) { LIST.clear(); return; }
        // Iterates a copy because clear() can empty LIST in the middle of the loop.
        for (Dummy d : new ArrayList<>(LIST)) {
            RemotePlayer rp = d.player();
            // If any dummy is removed or belongs to another level, all are removed, including the
            // rest of the row.
            if (rp.level() != mc.level || rp.isRemoved()) { clear(); return; }
            // Position and zero motion are reapplied each tick, so pushes and physics never move
            // them.
            rp.setPos(d.pos());
            rp.setDeltaMovement(Vec3.ZERO);
            apply(rp, d.form());
        }
    }

    /** Al desconectarse, limpia sin tocar entidades. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        // The level is being torn down, so the references are dropped without removing entities.
        LIST.clear();
    }
}
