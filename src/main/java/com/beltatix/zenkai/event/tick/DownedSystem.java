package com.beltatix.zenkai.event.tick;

import com.beltatix.zenkai.api.event.PlayerDownedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.action.ActionResolver;
import com.beltatix.zenkai.feature.combat.DeathCauseTracker;
import com.beltatix.zenkai.feature.combat.DownedDeathGuard;
import com.beltatix.zenkai.feature.forms.ArcosianContainment;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.FormUpkeep;
import com.beltatix.zenkai.feature.forms.OozaruConditions;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.RacePassives;
import com.beltatix.zenkai.feature.rage.CriticalSurvival;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Caer en batalla: con el cuerpo a 0 el jugador queda derribado durante una ventana en la que
 * un aliado puede levantarlo; si nadie llega, muere de verdad.
 */
@EventBusSubscriber(modid = "zenkai")
public final class DownedSystem {
    private DownedSystem() {}

    /** Ticks de la ventana de rescate (los mismos que da {@link DownedDeathGuard}). */
    public static final long WINDOW_TICKS = 100L;
    /** Cuerpo con el que se levanta un derribado. */
    private static final double STAND_UP_BODY = 0.2;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp) || !sp.isAlive()) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen()) return;
        PlayerFormAttachment form = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        TickCtx ctx = new TickCtx(sp, att, form, null);
        if (handleDowned(ctx) || handleBodyDepleted(ctx)) return;
        CriticalSurvival.tick(sp, att);
        ArcosianPowerSystem.tick(ctx);
        ArcosianContainment.tick(sp, att, form);
        OverlayMetersSystem.tick(ctx);
        FormUpkeep.tick(sp, att, form);
        fullMoon(sp, att, form);
        humanStamina(sp, att);
    }

    /**
     * La pasiva Humana devuelve su {@code stamina_regen} de stamina por segundo (la fracción se reparte entre
     * segundos: 1.5 da 1, 2, 1, 2...), hasta el máximo.
     */
    private static void humanStamina(ServerPlayer sp, PlayerStatsAttachment att) {
        if (sp.tickCount % 20 != 0 || att.getStamina() >= att.getStaminaMax()) return;
        // Same fallback as the skill tree's tooltip: the Human passive is 1.5 stamina a second.
        double regen = RacePassives.valueAt(att.getRace(), "stamina_regen", SkillTreeNodes.passiveLevel(att),
                att.getRace() == Race.HUMAN ? 1.5 : 0);
        int s = sp.tickCount / 20, n = (int) (regen * s) - (int) (regen * (s - 1));
        if (n <= 0) return;
        att.addStamina(n);
        PlayerLifeCycle.syncIfServer(sp);
    }

    /**
     * La luna llena: el Saiyano con cola que la mira se vuelve Oozaru (Super Oozaru si ya puede); el Oozaru, en cuanto
     * dejan de darse las condiciones, vuelve a la base.
     */
    private static void fullMoon(ServerPlayer sp, PlayerStatsAttachment att, PlayerFormAttachment form) {
        boolean ape = FormIds.OOZARU.equals(form.getFormId()) || FormIds.SUPER_OOZARU.equals(form.getFormId());
        boolean moon = OozaruConditions.satisfied(sp);
        if (ape == moon || !ape && !OozaruConditions.lookingAtMoon(sp)) return;
        ResourceLocation to = ape ? FormIds.BASE
                : SuperForms.usable(sp, FormIds.SUPER_OOZARU) ? FormIds.SUPER_OOZARU : FormIds.OOZARU;
        if (FormIds.SUPER_OOZARU.equals(to)) att.setReachedSuperOozaru(true);
        form.setFormId(sp, to);
        PlayerLifeCycle.sync(sp);
        PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
    }

    /**
     * Ya derribado: corta el tick; pasada la ventana muere de verdad, del golpe que lo derribó (sin él, como con
     * /kill). {@code false} si no está derribado.
     */
    public static boolean handleDowned(TickCtx ctx) {
        PlayerStatsAttachment att = ctx.att();
        if (!att.flags().isDowned()) return false;
        if (ctx.p() instanceof ServerPlayer sp && sp.level().getGameTime() >= att.flags().getDownedUntil()) {
            att.flags().setDowned(false);
            att.flags().setDownedUntil(0L);
            DamageSource cause = DeathCauseTracker.take(sp.getUUID());
            DownedDeathGuard.allowRealDeath(sp);
            if (cause == null) sp.kill();
            else {
                sp.setHealth(0.0F);
                sp.die(cause);
            }
        }
        return true;
    }

    /**
     * Cuerpo agotado fuera del Otro Mundo (o de visita en la Tierra): marca el derribo, abre la ventana y publica
     * {@link PlayerDownedEvent} con los compañeros de party cercanos como testigos (el inmortal,
     * en cambio, se restaura).
     * {@code true} cuando el tick queda cortado.
     */
    public static boolean handleBodyDepleted(TickCtx ctx) {
        PlayerStatsAttachment att = ctx.att();
        if (att.getBody() > 0 || !(ctx.p() instanceof ServerPlayer sp)
                || att.isInOtherworld() && !com.beltatix.zenkai.feature.player.EarthVisit.isOnVisit(sp)) return false;
        if (att.flags().isDowned()) return true;
        // El inmortal no cae: su muerte pasa por DownedDeathGuard, que lo deja entero.
        if (att.isImmortal()) { sp.die(sp.damageSources().generic()); return true; }
        long until = sp.level().getGameTime() + WINDOW_TICKS;
        att.flags().setDowned(true);
        att.flags().setDownedUntil(until);
        CriticalSurvival.armDowned(sp);
        ActionResolver.interruptByStun(sp);
        NeoForge.EVENT_BUS.post(new PlayerDownedEvent(sp, witnesses(sp), until));
        PlayerLifeCycle.sync(sp);
        return true;
    }

    /** Compañeros de party en línea, en el mismo nivel y dentro del radio de testigos. */
    private static List<ServerPlayer> witnesses(ServerPlayer sp) {
        List<ServerPlayer> out = new ArrayList<>();
        if (sp.getServer() == null) return out;
        PartyManager.Party party = PartyManager.get(sp.getServer()).partyOf(sp.getUUID());
        if (party == null) return out;
        double r = ServerConfig.PERMADEATH_WITNESS_RADIUS.get();
        for (UUID id : party.members) {
            if (id.equals(sp.getUUID())) continue;
            ServerPlayer m = sp.getServer().getPlayerList().getPlayer(id);
            if (m != null && m.level() == sp.level() && m.distanceToSqr(sp) <= r * r) out.add(m);
        }
        return out;
    }

    /** Levanta a un derribado con un poco de cuerpo. */
    public static void standUp(Player p, PlayerStatsAttachment att) {
        att.flags().setDowned(false);
        att.flags().setDownedUntil(0L);
        int min = (int) Math.max(1, Math.round(att.getBodyMax() * STAND_UP_BODY));
        if (att.getBody() < min) att.setBody(min);
        att.mirrorToVanilla(p);
        PlayerLifeCycle.syncIfServer(p);
    }
}
