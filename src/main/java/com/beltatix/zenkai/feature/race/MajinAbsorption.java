package com.beltatix.zenkai.feature.race;

import com.beltatix.zenkai.api.event.MajinAbsorbEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.technique.AbsorbMassEntity;
import com.beltatix.zenkai.event.tick.TickCtx;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStateFlags;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Mecánica de ABSORCIÓN de Majin (técnica {@link PhysicalTechnique#ABSORB}).
 *
 * <p>El ataque es un LANZAMIENTO: el Majin lanza una MASA ({@link AbsorbMassEntity}) y la absorción
 * solo ocurre cuando la masa golpea a un blanco ({@link #onMassHit}).
 *
 * <p>Stacks / escalado:
 * <ul>
 *   <li>Cada absorción suma un stack de masa hasta el tope de la forma ({@link #massCap}).
 *   <li>{@code absorbedTotal}: bono permanente por absorción, con tope total.
 *   <li>Saciado y Primitivo modifican la duración; Primitivo además multiplica el bono por stack.
 *   <li>Primigenio no pierde la masa.
 *   <li>Legendario (Devorador) amplía el tope, roba una fracción según la relación de PL con la víctima
 *       ({@code absorbStolen}) y recupera {@code majinLegendKiRefundPct}% del ki por absorción.
 * </ul>
 */
public final class MajinAbsorption {
    private MajinAbsorption() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", path);
    }

    /** IDs de form resueltos una vez. */
    private static final ResourceLocation VORAZ = id("majin_super");
    private static final ResourceLocation SACIADO = id("majin_harmony");
    private static final ResourceLocation PRIMITIVO = id("majin_pure_chaos");
    private static final ResourceLocation PRIMIGENIO = id("majin_god");
    private static final ResourceLocation DEVORADOR = id("majin_legendary");

    /** Velocidad de la masa lanzada (bloques/tick ≈ 18 m/s). Los ticks de vida derivan del rango de
     *  {@link PhysicalTechnique#ABSORB}: {@code ticks = rango / MASS_SPEED}. */
    private static final double MASS_SPEED = 0.9;

    private static ResourceLocation formOf(Player p) {
        return p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
    }

    // ── Consultas por forma ──────────────────────────────────────────────────

    /** Tope de masa para la forma. Base {@code majinMassCap}; Voraz suma {@code majinVorazExtraCap}; Legendario
     *  suma {@code majinLegendExtraCap}. */
    public static int massCap(ResourceLocation form) {
        int cap = ServerConfig.majinMassCap();
        if (VORAZ.equals(form)) cap += ServerConfig.majinVorazExtraCap();
        if (DEVORADOR.equals(form)) cap += ServerConfig.majinLegendExtraCap();
        return cap;
    }

    /** Duración en ticks para la forma: {@code majinMassSeconds} multiplicado por
     *  {@code majinSaciadoDurationMult} (Saciado), {@code majinPrimitivoDurationMult} (Primitivo)
     *  o {@code majinLegendDurationMult} (Legendario). */
    private static double durationTicks(ResourceLocation form) {
        double s = ServerConfig.majinMassSeconds();
        if (SACIADO.equals(form)) s *= ServerConfig.majinSaciadoDurationMult();
        if (PRIMITIVO.equals(form)) s *= ServerConfig.majinPrimitivoDurationMult();
        if (DEVORADOR.equals(form)) s *= ServerConfig.majinLegendDurationMult();
        return s * 20.0;
    }

    /** Bono por stack para la forma. Primitivo lo multiplica por {@code majinPrimitivoBonusMult}. */
    private static double perStack(ResourceLocation form) {
        double v = ServerConfig.majinMassStatPerStack();
        if (PRIMITIVO.equals(form)) v *= ServerConfig.majinPrimitivoBonusMult();
        return v;
    }

    /** ¿La forma preserva la masa (no expira)? Solo Primigenio. */
    private static boolean keepsMass(ResourceLocation form) {
        return PRIMIGENIO.equals(form);
    }

    // ── Efecto vivo de la masa ───────────────────────────────────────────────

    /** Masa vigente AHORA. Primigenio conserva la masa aunque venza la caducidad; el resto se
     *  evalúa contra el game-time (masa vencida sin limpiar = sin efecto). */
    public static int liveStacks(Player p) {
        PlayerStateFlags f = PlayerStatsAttachment.get(p).flags();
        int stacks = f.getAbsorbMass();
        if (stacks <= 0) return 0;
        // Under Primigenio, stored stacks count past absorbMassUntil; otherwise the check is
        // inclusive, matching the strict > purge in tick.
        return keepsMass(formOf(p)) || p.level().getGameTime() <= f.getAbsorbMassUntil() ? stacks : 0;
    }

    /** Bono de stats que la absorción aporta a este jugador: stacks vivos × bono por stack, más el robo
     *  de Legendario mientras haya masa viva, más el bono permanente por absorciones. {@code 0} si no es Majin. */
    public static double statBonus(Player p) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        if (att.getRace() != Race.MAJIN) return 0.0;
        double bonus = 0.0;
        // Clamped to the current form's cap. After leaving Voraz or Devorador the stored stacks
        // remain but count only up to the cap, e.g. 8 stored with cap 5 gives 5 × perStack.
        int stacks = Math.min(liveStacks(p), massCap(formOf(p)));
        if (stacks > 0) bonus += stacks * perStack(formOf(p));                     // bono por stack (Primitivo lo refuerza)
        // The stolen bonus needs both live mass and the Devorador form; it stays stored when the
        // form changes.
        if (stacks > 0 && DEVORADOR.equals(formOf(p))) bonus += att.flags().getAbsorbStolen(); // robo Legendario, solo con masa viva
        // majinMassPermanent*: bono PERMANENTE por absorción, con tope total.
        bonus += Math.min(ServerConfig.majinMassPermanentCap(), att.flags().getAbsorbedTotal() * ServerConfig.majinMassPermanentPerAbsorb());
        return bonus;
    }

    /** Tick: purga la masa al vencer la caducidad (Primigenio exento). La caducidad en game-time vive
     *  en {@code absorbMassUntil}. */
    public static void tick(TickCtx c) {
        PlayerStatsAttachment att = c.att();
        if (att.getRace() != Race.MAJIN) return;

        PlayerStateFlags f = att.flags();
        if (f.getAbsorbMass() <= 0) return;

        ResourceLocation form = c.form().getFormId();
        // Primigenio: la caducidad avanza con cada tick, así nunca vence.
        if (keepsMass(form)) {
            // Moving the expiry forward one tick per call keeps the remaining time frozen while
            // game time advances, so leaving Primigenio resumes the countdown with what was left.
            f.setAbsorbMassUntil(f.getAbsorbMassUntil() + 1L);
            return;
        }
        // Strict >, so the mass still applies on the tick equal to absorbMassUntil.
        if (c.p().level().getGameTime() > f.getAbsorbMassUntil()) {
            f.setAbsorbMass(0);
            f.setAbsorbStolen(0.0); // el robo Legendario se pierde al vencer la masa
            if (c.p() instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("messages.zenkai.absorb.mass_gone"), true);
            }
        }
    }

    // ── Lanzamiento de la masa ───────────────────────────────────────────────

    /** ¿Puede lanzar la masa? Absorción activa, raza elegida, Majin y con ki suficiente. */
    public static boolean canThrow(ServerPlayer sp) {
        if (!ServerConfig.majinAbsorbEnabled()) return false;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen()) return false;

        if (att.getRace() != Race.MAJIN) {
            sp.displayClientMessage(Component.translatable("messages.zenkai.absorb.not_majin"), true);
            return false;
        }
        if (att.getEnergy() < kiCost(att)) {
            sp.displayClientMessage(Component.translatable("messages.zenkai.absorb.no_ki"), true);
            return false;
        }
        return true;
    }

    private static int kiCost(PlayerStatsAttachment att) {
        // Rounded percentage of max ki, e.g. max 1000 at 15% costs 150.
        return (int) Math.round(att.getEnergyMax() * ServerConfig.majinAbsorbKiCostPct() / 100.0);
    }

    /** Color de la masa: el color de piel del jugador (RGB, sin alpha). */
    public static int massColor(ServerPlayer sp) {
        // The mask drops any alpha bits so only 0xRRGGBB reaches the mass.
        return PlayerVisualAttachment.get(sp).getSkinColorRgb() & 0xffffff;
    }

    /** Lanza la masa: cobra el ki, la crea delante de los ojos y la dispara en la dirección de la mirada. */
    public static void throwMass(ServerPlayer sp) {
        if (!canThrow(sp)) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.consumeEnergy(kiCost(att));
        double range = PhysicalTechnique.ABSORB.range();
        Vec3 look = sp.getLookAngle();
        AbsorbMassEntity mass = new AbsorbMassEntity(ModEntities.ABSORB_MASS.get(), sp.level());
        // Lifetime is rounded up so the mass covers the full range, e.g. range 12 / 0.9 = 13.3
        // gives 14 ticks.
        mass.configure(sp, (int) Math.ceil(range / MASS_SPEED), look.scale(MASS_SPEED), massColor(sp));
        // Spawns 0.8 blocks along the look and 0.45 below eye height.
        Vec3 start = sp.getEyePosition().add(look.scale(0.8)).add(0, -0.45, 0);
        mass.setPos(start.x, start.y, start.z);
        sp.level().addFreshEntity(mass);
        // A null player sends the sound to everyone nearby, the thrower included.
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /** ¿El blanco es lícito de absorber? Devuelve la clave del mensaje de rechazo o {@code null} si se absorbe.
     *  No cobra ni mata. */
    public static String refusal(ServerPlayer owner, LivingEntity target) {
        // Checked first, so a dominant power level never bypasses the PvP setting.
        if (target instanceof ServerPlayer && !com.beltatix.zenkai.config.ServerConfig.majinAbsorbPvp()) {
            return "messages.zenkai.absorb.pvp_off";
        }
        // Un portador claramente dominante absorbe siempre; si no, el blanco no puede ser demasiado fuerte
        // ni conservar demasiada vida.
        long myPl = Math.max(1, PlayerStatsAttachment.get(owner).getPowerLevel());
        long theirPl = powerLevelOf(target);
        // A dominant owner skips the strength and health checks, e.g. ratio 10: 1000 vs 100
        // absorbs at full health.
        if (myPl >= theirPl * com.beltatix.zenkai.config.ServerConfig.majinAbsorbDominantPlRatio()) {
            return null;
        }
        if (theirPl > myPl * com.beltatix.zenkai.config.ServerConfig.majinAbsorbMaxPlRatio()) {
            return "messages.zenkai.absorb.too_strong";
        }
        // The target must be at or below this share of max health, e.g. 20 max at 30% needs 6 or
        // less.
        if (target.getHealth() > target.getMaxHealth() * com.beltatix.zenkai.config.ServerConfig.majinAbsorbMaxHealthPct() / 100.0) {
            return "messages.zenkai.absorb.too_healthy";
        }
        return null;
    }

    /** Ciclo completo de una absorción cuando una masa golpea al blanco. Devuelve true si lo absorbió. */
    public static boolean onMassHit(ServerPlayer owner, LivingEntity target) {
        String refused = refusal(owner, target);
        if (refused != null) {
            owner.displayClientMessage(Component.translatable(refused), true);
            impactFx(owner.serverLevel(), target, massColor(owner), false);
            return false;
        }
        // MajinAbsorbEvent: permite cancelar la absorción de un blanco concreto.
        if (NeoForge.EVENT_BUS.post(new MajinAbsorbEvent(owner, target)).isCanceled()) {
            impactFx(owner.serverLevel(), target, massColor(owner), false);
            return false;
        }

        PlayerStatsAttachment att = PlayerStatsAttachment.get(owner);
        long now = owner.level().getGameTime();
        // Read before the kill and before any flag changes. Example: victim 500 vs owner 1000
        // gives 0.5.
        double plRatio = (double) powerLevelOf(target) / Math.max(1, att.getPowerLevel()); // para el robo Legendario

        impactFx(owner.serverLevel(), target, massColor(owner), true);

        // 1. El blanco se devora; si el daño no basta, se elimina con kill().
        target.hurt(owner.damageSources().playerAttack(owner), Float.MAX_VALUE);
        if (target.isAlive()) {
            target.kill();
        }
        // 2. Masa +1 (hasta el tope de la forma), caducidad renovada y contador permanente +1.
        ResourceLocation form = formOf(owner);
        PlayerStateFlags f = att.flags();
        // At the cap the count stays put, but the expiry is still renewed and absorbedTotal still
        // grows.
        f.setAbsorbMass(Math.min(massCap(form), f.getAbsorbMass() + 1));
        // The expiry restarts from now rather than adding to the time left.
        f.setAbsorbMassUntil(now + Math.round(durationTicks(form)));
        f.setAbsorbedTotal(f.getAbsorbedTotal() + 1);
        // Legendario: roba según la relación de PL con la víctima (con tope por absorción y total) y recupera ki.
        if (DEVORADOR.equals(form)) {
            // Per-absorb steal, then a total cap, e.g. ratio 0.5 × 0.2 = 0.1 before both caps.
            double steal = Math.min(com.beltatix.zenkai.config.ServerConfig.majinLegendStealPerAbsorbMax(),
                    plRatio * com.beltatix.zenkai.config.ServerConfig.majinLegendStealRatio());
            f.setAbsorbStolen(Math.min(com.beltatix.zenkai.config.ServerConfig.majinLegendStealCap(), f.getAbsorbStolen() + steal));
            att.addEnergy((int) Math.round(att.getEnergyMax() * com.beltatix.zenkai.config.ServerConfig.majinLegendKiRefundPct() / 100.0));
        }
        owner.displayClientMessage(Component.translatable(
                "messages.zenkai.absorb.done", f.getAbsorbMass(), massCap(form)), true);

        // 3. Sincroniza el estado del jugador.
        PlayerLifeCycle.sync(owner);
        return true;
    }

    public static long powerLevelOf(LivingEntity e) {
        if (e instanceof ServerPlayer sp) {
            return Math.max(1, PlayerStatsAttachment.get(sp).getPowerLevel());
        }
        if (e.hasData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.ENTITY_STATS.get())) {
            com.beltatix.zenkai.feature.combat.entity.EntityStats st =
                    e.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.ENTITY_STATS.get());
            if (st.isInitialized()) return st.getPowerLevel();
        }
        // Entidad sin stats: PL estimado desde su vida máxima.
        return Math.max(1, Math.round(e.getMaxHealth() * com.beltatix.zenkai.config.ServerConfig.vanillaPowerLevelFactor()));
    }

    /** Partículas y sonido al impactar la masa: ráfaga mayor si absorbió, menor si fue rechazada. */
    private static void impactFx(ServerLevel level, LivingEntity target, int rgb, boolean absorbed) {
        // Splits 0xRRGGBB into 0–1 floats for the dust particle.
        org.joml.Vector3f color = new org.joml.Vector3f(
                ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
        var dust = new net.minecraft.core.particles.DustParticleOptions(color, 1.6f);
        Vec3 c = target.position().add(0, target.getBbHeight() * 0.5, 0);
        level.sendParticles(dust, c.x, c.y, c.z, absorbed ? 36 : 14, 0.4, 0.5, 0.4, absorbed ? 0.04 : 0.02);
        level.playSound(null, target.blockPosition(),
                absorbed ? net.minecraft.sounds.SoundEvents.HONEY_BLOCK_SLIDE : net.minecraft.sounds.SoundEvents.SLIME_BLOCK_HIT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, absorbed ? 0.5f : 0.8f);
    }
}
