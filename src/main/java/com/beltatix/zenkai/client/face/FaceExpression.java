package com.beltatix.zenkai.client.face;

import com.beltatix.zenkai.client.aura.AuraClock;
import com.beltatix.zenkai.client.rage.AwakeningScene;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.face.FaceCatalog;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FaceLayer;
import com.beltatix.zenkai.feature.race.face.FacePartDef;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Qué está expresando una cara en este frame.
 *
 * <p>Parpadeo, carga, cansancio y dolor son estados pasajeros; {@link #layersFor}
 * los resuelve con las variantes de la parte equipada o con una parte genérica.
 */
public final class FaceExpression {

    private FaceExpression() {}

    // Reloj del aura.
    private static final int CYCLE = 100;
    private static final int BLINK_TICKS = 4;
    /** Dónde cae el parpadeo dentro del ciclo. */
    private static final int MIN_START = 20;
    private static final int SPREAD = 70;

    /** Por debajo de esta fracción de stamina se considera a alguien cansado. */
    private static final float TIRED_BELOW = 0.15f;

    public enum Expression {
        /** La cara tal como está equipada. */
        NEUTRAL,
        /** Cansado. */
        TIRED,
        /** Cargando una transformación. */
        CHARGING,
        /** Parpadea. Solo aplica a los ojos. */
        BLINK,
        /** Acaba de recibir un golpe. */
        HURT,
        /** Durmiendo. Solo aplica a los ojos. */
        SLEEP,
        /** Muerto. */
        DEAD
    }

    /** La expresión de ojos y boca, decididas por separado. */
    public record State(Expression eyes, Expression mouth) {
        public static final State NEUTRAL = new State(Expression.NEUTRAL, Expression.NEUTRAL);
    }

    /** Parte genérica de ojos cerrados. */
    private static final ResourceLocation EYES_CLOSED = ResourceLocation.fromNamespaceAndPath("zenkai", "eyes/closed");
    /** Parte genérica de ojos somnolientos. */
    private static final ResourceLocation EYES_SLEEPY = ResourceLocation.fromNamespaceAndPath("zenkai", "eyes/sleepy");
    private static final ResourceLocation MOUTH_YELL = ResourceLocation.fromNamespaceAndPath("zenkai", "mouth/yell");
    private static final ResourceLocation MOUTH_FROWN = ResourceLocation.fromNamespaceAndPath("zenkai", "mouth/frown");

    /** Cuánto dura la mueca después del golpe. */
    private static final int PAIN_TICKS = 14;

    public static State current(Player player, float partialTick) {
        boolean dead = player.isDeadOrDying();
        boolean sleep = player.isSleeping();
        boolean hurt = pain(player);
        boolean tired = tired(player);

        // Algunas formas cierran los ojos mientras se transforman.
        FormDef target = transformTarget(player);
        boolean calm = target != null && target.calmTransformFace();
        boolean eyesShut = target != null && target.closesEyesWhileTransforming();
        // This covers both a form that shuts the eyes and an ordinary blink. Tiredness only shows
        // while the eyes are open.
        boolean closed = eyesShut || blinking(player, partialTick);

        // Prioridad: muerto, dormido, dolor, ojos cerrados, cansancio.
        Expression eyes = dead ? Expression.DEAD
                : sleep ? Expression.SLEEP
                : hurt ? Expression.HURT
                : !closed ? (tired ? Expression.TIRED : Expression.NEUTRAL)
                : Expression.BLINK;
        // Una transformación "calmada" no pone la boca de carga.
        Expression mouth = (dead || sleep) ? Expression.NEUTRAL
                : hurt ? Expression.HURT
                : charging(player) && !calm ? Expression.CHARGING
                : tired ? Expression.TIRED : Expression.NEUTRAL;
        return new State(eyes, mouth);
    }

    /** Si la transformación en curso cierra los ojos. */
    public static boolean eyesShutForTransform(Player player) {
        FormDef target = transformTarget(player);
        return target != null && target.closesEyesWhileTransforming()
                && !player.isDeadOrDying();
    }

    /**
     * La forma objetivo de la transformación en curso, o la de la escena de
     * despertar activa.
     */
    private static FormDef transformTarget(Player player) {
        var att = player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        ResourceLocation id = att.getHoldTargetForm();
        if (id == null) id = AwakeningScene.activeForm(player.getId());
        return FormDef.get(id);
    }

    // -- El golpe --------------------------------------------------------------

    /** {@code float[]{vida vista, fin de la mueca, tick de la lectura}} por jugador. */
    private static final Map<Integer, float[]> PAIN = new HashMap<>();

    /**
     * ¿Acaba de recibir un golpe? Se detecta por la bajada de vida entre ticks
     * respecto al umbral configurado.
     */
    private static boolean pain(Player player) {
        long now = AuraClock.ticks();
        float health = player.getHealth();
        // Clamped to at least 1 so a zero maximum does not make every tiny drop count.
        float max = Math.max(1f, player.getMaxHealth());

        float[] slot = PAIN.get(player.getId());
        if (slot == null) {
            // Primera lectura: solo se guarda la vida.
            PAIN.put(player.getId(), new float[]{health, 0f, now});
            return false;
        }
        // Una lectura por tick.
        if ((long) slot[2] != now) {
            float drop = slot[0] - health;
            float threshold = ClientConfig.facePainThresholdPercent() / 100f;
            // Healing never counts. With max 20 and a configured 10 percent, a drop of 2 or more
            // starts the grimace, and a later hit restarts the 14-tick window.
            if (drop > 0f && drop >= max * threshold) {
                slot[1] = now + PAIN_TICKS;
            }
            slot[0] = health;
            slot[2] = now;
        }
        return now < (long) slot[1];
    }

    /** Vacía las lecturas de vida. */
    public static void clear() {
        // Entries are keyed by entity id and removed only here.
        PAIN.clear();
    }

    /** Si el jugador está transformándose. */
    private static boolean charging(Player player) {
        return player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).isTransforming();
    }

    /**
     * ¿Toca mostrar los ojos cerrados en este tick? Un parpadeo por ciclo, en
     * una posición pseudoaleatoria por jugador y ciclo.
     */
    private static boolean blinking(Player player, float partialTick) {
        // The per-player offset of 0..127 ticks keeps players out of step; id 5 shifts by 185 &
        // 127 = 57.
        long time = AuraClock.ticks() + (player.getId() * 37L & 0x7F);
        long cycle = Math.floorDiv(time, (long) CYCLE);
        // Adding partialTick lets the blink start and end between ticks rather than only on tick
        // boundaries.
        float within = (int) Math.floorMod(time, (long) CYCLE) + partialTick;
        // Start falls in 20..89, so the 4-tick blink ends by 93 and never crosses into the next
        // 100-tick cycle. Keep MIN_START + SPREAD + BLINK_TICKS within CYCLE.
        int start = MIN_START + Math.floorMod(hash(player.getId(), cycle), SPREAD);
        return within >= start && within < start + BLINK_TICKS;
    }

    /** Cansado cuando la stamina queda por debajo de {@link #TIRED_BELOW} del máximo. */
    private static boolean tired(Player player) {
        PlayerStatsAttachment attachment = PlayerStatsAttachment.get(player);
        int max = attachment.getStaminaMax();
        // A zero maximum is never tired; with max 100 the player is tired below 15.
        return max > 0 && attachment.getStamina() < max * TIRED_BELOW;
    }

    // -- Resolver la capa para esa expresión -----------------------------------

    /** Las capas con las que se pinta la parte en este frame. */
    public static List<FaceLayer> layersFor(State state, FaceCategory category, FacePartDef part, Race race) {
        List<FaceLayer> normal = part.layersFor(race);

        return switch (category) {
            case EYES -> switch (state.eyes()) {
                case TIRED -> eyes(part, race, "tired", EYES_SLEEPY, normal);
                case CHARGING -> eyes(part, race, "charge", null, normal);
                // Hurt, sleeping and dead eyes all show closed eyes; only HURT first tries a
                // "hurt" variant.
                case BLINK, HURT, SLEEP, DEAD -> eyes(part, race,
                        state.eyes() == Expression.HURT ? "hurt" : "blink", EYES_CLOSED, normal);
                default -> normal;
            };
            case MOUTH -> switch (state.mouth()) {
                case TIRED -> mouth(part, race, "tired", MOUTH_FROWN, normal);
                case CHARGING -> mouth(part, race, "charge", MOUTH_YELL, normal);
                case HURT -> mouth(part, race, "hurt", MOUTH_YELL, normal);
                default -> normal;
            };
            default -> normal;
        };
    }

    private static List<FaceLayer> eyes(FacePartDef part, Race race, String variant,
                                        ResourceLocation fallback, List<FaceLayer> normal) {
        // La propia parte genérica no se sustituye.
        if (part.id().equals(fallback) || part.id().equals(EYES_CLOSED)) return normal;

        List<FaceLayer> own = part.variant(variant);
        // Sin variante "hurt" se usa la de parpadeo.
        if (own == null && "hurt".equals(variant)) own = part.variant("blink");
        // Estas variantes traen sus propias cejas; el resto conserva las de la parte.
        boolean keepsOwn = "tired".equals(variant) || "charge".equals(variant);

        List<FaceLayer> out = new ArrayList<>();
        // For blink and hurt, the part's eyebrow layers go first and the variant layers are added
        // after them.
        if (!keepsOwn) {
            for (FaceLayer layer : normal) if (layer.eyebrow()) out.add(layer);
        }
        if (own != null) {
            out.addAll(own);
            return out;
        }
        // Charge has no generic part, so a part without a "charge" variant stays as it is.
        if (fallback == null) return normal;

        // Sin variante propia: la parte genérica del catálogo.
        FacePartDef generic = FaceCatalog.get(fallback);
        if (generic == null) return normal;
        out.clear();
        if (!keepsOwn) {
            for (FaceLayer layer : normal) if (layer.eyebrow()) out.add(layer);
        }
        out.addAll(generic.layersFor(race));
        return out;
    }

    private static List<FaceLayer> mouth(FacePartDef part, Race race, String variant,
                                         ResourceLocation fallback, List<FaceLayer> normal) {
        if (part.id().equals(fallback)) return normal;
        List<FaceLayer> own = part.variant(variant);
        if (own != null) return own;
        // Sin variante propia: la parte genérica del catálogo.
        FacePartDef generic = FaceCatalog.get(fallback);
        // Mouths carry no eyebrows. With neither a variant nor a catalog part, the normal layers
        // stay.
        return generic == null ? normal : generic.layersFor(race);
    }

    /** Mezcla al estilo splitmix de jugador y ciclo. */
    private static int hash(int id, long cycle) {
        long h = id * -7046029254386353131L + cycle * -4658895280553007687L;
        h = (h ^ (h >>> 31)) * -7723592293110705685L;
        // Masks to 31 bits so the result is never negative.
        return (int) ((h ^ (h >>> 29)) & 0x7FFF_FFFFL);
    }
}
