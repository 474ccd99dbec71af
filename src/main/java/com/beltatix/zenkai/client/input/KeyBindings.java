package com.beltatix.zenkai.client.input;

import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.client.fly.FlightCruise;
import com.beltatix.zenkai.client.fly.FlightMovement;
import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.client.gui.wheel.WheelMenu;
import com.beltatix.zenkai.client.gui.wheel.WheelScreen;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.combat.CombatModePacket;
import com.beltatix.zenkai.feature.combat.DashPacket;
import com.beltatix.zenkai.feature.combat.DashServer;
import com.beltatix.zenkai.feature.combat.ParryPacket;
import com.beltatix.zenkai.feature.forms.TransformPacket;
import com.beltatix.zenkai.feature.ki.FlyAnimPacket;
import com.beltatix.zenkai.feature.ki.FlyThrustPacket;
import com.beltatix.zenkai.feature.ki.FlyTogglePacket;
import com.beltatix.zenkai.feature.ki.PowerPercentPacket;
import com.beltatix.zenkai.feature.ki.SetPowerPercentPacket;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.sense.LockOnPacket;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.PhysicalChargePacket;
import com.beltatix.zenkai.feature.technique.PlayerTechniques;
import com.beltatix.zenkai.network.vehicle.VehicleControlPayload;
import com.beltatix.zenkai.network.vehicle.VerticalControlVehicle;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Teclas del mod, registradas en {@link RegisterKeyMappingsEvent}. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class KeyBindings {

    private KeyBindings() {}

    public static final String CATEGORY = "key.categories.zenkai";

    /** Mantener: muestra el icono de Teletransportación sobre la mira y, quieto 2 s, la arma. */
    public static final KeyMapping INSTANT_TRANSMISSION = new KeyMapping("key.zenkai.instant_transmission",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, CATEGORY);

    /** Abre el menú del mod (pestaña de estadísticas). */
    public static final KeyMapping OPEN_MENU = new KeyMapping("key.zenkai.menu",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    /** Enciende/apaga el modo combate (cliente y servidor). */
    public static final KeyMapping COMBAT_MODE = new KeyMapping("key.zenkai.combat_mode",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);

    /** Modo combate: dash hacia donde se mueve el jugador (adelante si está quieto). */
    public static final KeyMapping DASH = new KeyMapping("key.zenkai.dash", ZenkaiKeyContexts.COMBAT_MODE,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);

    /** Modo combate: abre la ventana de parry; el servidor decide si vale. */
    public static final KeyMapping PARRY = new KeyMapping("key.zenkai.parry", ZenkaiKeyContexts.COMBAT_MODE,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);

    /** Modo combate, mantener: guardia (comparte el botón de usar); en modo parry al bloquear abre antes el parry. */
    public static final KeyMapping GUARD = new KeyMapping("key.zenkai.guard", ZenkaiKeyContexts.COMBAT_MODE,
            InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, CATEGORY);

    /** Modo combate, mantener: carga el golpe pesado; soltar lo cancela si aún no salió. */
    public static final KeyMapping HEAVY_BLOW = new KeyMapping("key.zenkai.heavy_blow", ZenkaiKeyContexts.COMBAT_MODE,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

    /** Sube / baja el % de poder de 5 en 5 (el servidor lo limita al máximo desbloqueado). */
    public static final KeyMapping POWER_UP = new KeyMapping("key.zenkai.power_up",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UP, CATEGORY);
    public static final KeyMapping POWER_DOWN = new KeyMapping("key.zenkai.power_down",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_DOWN, CATEGORY);

    /** Baja la nave que se pilota (sube con la tecla de saltar; agacharse desmonta). */
    public static final KeyMapping DESCEND = new KeyMapping("key.zenkai.descend",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);

    /** Enciende/apaga el vuelo de ki (lo decide el servidor). */
    public static final KeyMapping FLY = new KeyMapping("key.zenkai.fly",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);

    /** Volando: enciende/apaga el crucero (avanza solo; S o un muro lo cortan). */
    public static final KeyMapping FLY_CRUISE = new KeyMapping("key.zenkai.fly_cruise",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    /** Fija el ser vivo más cercano a la mira (pide Sentir el Ki); otra vez lo suelta. */
    public static final KeyMapping LOCK_ON = new KeyMapping("key.zenkai.lock_on",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);

    /** Mantener: lleva a la forma siguiente tras el tiempo de retención de la forma; soltar antes lo corta. */
    public static final KeyMapping TRANSFORM = new KeyMapping("key.zenkai.transform",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);

    /** Modo combate: elige la posición de técnica 1..8 (la que carga {@link #CHARGE} y con la que se entra en un choque). */
    public static final KeyMapping[] TECHNIQUES = new KeyMapping[PlayerTechniques.SLOTS];
    static {
        for (int i = 0; i < TECHNIQUES.length; i++) TECHNIQUES[i] = new KeyMapping("key.zenkai.technique_" + (i + 1),
                ZenkaiKeyContexts.COMBAT_MODE, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_1 + i, CATEGORY);
    }

    /** Modo combate, mantener: carga la técnica de la posición elegida; soltar la lanza. */
    public static final KeyMapping CHARGE = new KeyMapping("key.zenkai.charge", ZenkaiKeyContexts.COMBAT_MODE,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);

    /** Abre la rueda de formas: elegir una lleva a ella como la tecla de transformar. */
    public static final KeyMapping FORM_WHEEL = new KeyMapping("key.zenkai.form_wheel",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY);

    /** Último estado enviado de las teclas mantenidas, para mandar solo los cambios. */
    private static boolean heavyHeld, thrustSent, chargeHeld, guardHeld;
    private static boolean transformHeld;
    private static int vehicleSent, flyAnimSent;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        while (OPEN_MENU.consumeClick()) {
            if (mc.player != null && mc.screen == null) mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.STATS));
        }
        LocalPlayer p = mc.player;
        if (p == null) {
            // Fuera del mundo el servidor ya olvidó el modo combate y las teclas mantenidas.
            CombatModeClientState.setActive(false);
            heavyHeld = thrustSent = transformHeld = chargeHeld = guardHeld = false;
            vehicleSent = flyAnimSent = 0;
            return;
        }
        while (COMBAT_MODE.consumeClick()) {
            if (mc.screen != null) continue;
            CombatModeClientState.setActive(!CombatModeClientState.isActive());
            PacketDistributor.sendToServer(new CombatModePacket(CombatModeClientState.isActive()));
        }
        while (DASH.consumeClick()) PacketDistributor.sendToServer(new DashPacket(dashDir(p)));
        while (PARRY.consumeClick()) {
            if (ClientConfig.parryTrigger().allowsKey()) PacketDistributor.sendToServer(new ParryPacket());
        }
        boolean guard = GUARD.isDown() && ZenkaiKeyContexts.COMBAT_MODE.isActive();
        if (guard != guardHeld) {
            guardHeld = guard;
            PacketDistributor.sendToServer(new KiCombatServer.GuardPacket(guard));
        }
        while (FORM_WHEEL.consumeClick()) {
            if (mc.screen == null) mc.setScreen(new WheelScreen(WheelMenu.build(p)));
        }
        boolean transform = TRANSFORM.isDown() && mc.screen == null;
        if (transform != transformHeld) {
            transformHeld = transform;
            PacketDistributor.sendToServer(new TransformPacket(transform));
        }
        boolean heavy = HEAVY_BLOW.isDown() && ZenkaiKeyContexts.COMBAT_MODE.isActive();
        if (heavy != heavyHeld) {
            heavyHeld = heavy;
            PacketDistributor.sendToServer(new PhysicalChargePacket(heavy));
        }
        for (int i = 0; i < TECHNIQUES.length; i++) {
            while (TECHNIQUES[i].consumeClick()) if (ZenkaiKeyContexts.COMBAT_MODE.isActive()) CombatModeClientState.select(i);
        }
        boolean charge = CHARGE.isDown() && ZenkaiKeyContexts.COMBAT_MODE.isActive();
        if (charge != chargeHeld) {
            chargeHeld = charge;
            TechniqueInput.charge(p, charge);
        }
        // Un toque que no llega a verse mantenido carga y suelta a la vez.
        while (CHARGE.consumeClick()) {
            if (!charge && ZenkaiKeyContexts.COMBAT_MODE.isActive()) { TechniqueInput.charge(p, true); TechniqueInput.charge(p, false); }
        }
        while (FLY.consumeClick()) {
            if (mc.screen == null) PacketDistributor.sendToServer(new FlyTogglePacket());
        }
        while (LOCK_ON.consumeClick()) {
            if (mc.screen != null) continue;
            LivingEntity t = LockOnClientState.hasTarget() || SkillEffects.lockOnBlocked(p) ? null : lockCandidate(mc, p);
            if (t == null) LockOnClientState.clear(); else LockOnClientState.lock(t.getId(), mc.level.getGameTime());
            PacketDistributor.sendToServer(new LockOnPacket(LockOnClientState.targetId()));
        }
        // El objetivo que muere o se descarga se suelta; sin Sentir el Ki el fijado queda tapado.
        if (LockOnClientState.hasTarget()) {
            LivingEntity t = LockOnClientState.target(mc);
            if (t == null || !t.isAlive()) {
                LockOnClientState.clear();
                PacketDistributor.sendToServer(new LockOnPacket(-1));
            } else LockOnClientState.setBlockedTicks(SkillEffects.lockOnBlocked(p) ? LockOnClientState.blockedTicks() + 1 : 0);
        }
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        while (POWER_UP.consumeClick()) {
            // Por encima del máximo (sobrecarga) subir lo bajaría al máximo: no se pide.
            if (mc.screen == null && att.getPowerPercent() < SkillEffects.maxPowerPercent(att))
                PacketDistributor.sendToServer(new SetPowerPercentPacket(att.getPowerPercent() + 5));
        }
        while (POWER_DOWN.consumeClick()) {
            if (mc.screen == null) PacketDistributor.sendToServer(new PowerPercentPacket());
        }
        while (FLY_CRUISE.consumeClick()) {
            if (mc.screen != null || !att.isFlyEnabled() || p.onGround()) continue;
            if (FlightCruise.isActive()) FlightCruise.stop(p); else FlightCruise.start(p);
        }
        // Vuelo: la cámara guía la velocidad (el crucero se corta con S o un muro).
        FlightMovement.tick(p, att.isFlyEnabled() && !p.onGround());
        // Acelerador de vuelo: volando y empujando hacia delante (o en crucero).
        boolean thrust = att.isFlyEnabled() && !p.onGround() && (FlightCruise.isActive() || p.input.forwardImpulse > 0);
        if (thrust != thrustSent) {
            thrustSent = thrust;
            PacketDistributor.sendToServer(new FlyThrustPacket(thrust));
        }
        // Estado de vuelo para las animaciones (volando, acelerando): solo al cambiar.
        int flyAnim = (att.isFlyEnabled() && !p.onGround() ? 1 : 0) | (thrust ? 2 : 0);
        if (flyAnim != flyAnimSent) {
            flyAnimSent = flyAnim;
            PacketDistributor.sendToServer(new FlyAnimPacket((flyAnim & 1) != 0, thrust));
        }
        // Nave: subir con saltar, bajar con DESCEND; solo el piloto, y solo al cambiar.
        int vehicle = 0;
        if (p.getVehicle() instanceof VerticalControlVehicle && p.getVehicle().getFirstPassenger() == p && mc.screen == null)
            vehicle = (mc.options.keyJump.isDown() ? 1 : 0) | (DESCEND.isDown() ? 2 : 0);
        if (vehicle != vehicleSent) {
            vehicleSent = vehicle;
            PacketDistributor.sendToServer(new VehicleControlPayload((vehicle & 1) != 0, (vehicle & 2) != 0));
        }
    }

    /** Dirección del dash según el movimiento: de lado si domina el lateral, atrás si retrocede. */
    private static int dashDir(LocalPlayer p) {
        float fwd = p.input.forwardImpulse, left = p.input.leftImpulse;
        if (Math.abs(left) > Math.abs(fwd)) return left > 0 ? DashServer.DIR_LEFT : DashServer.DIR_RIGHT;
        return fwd < 0 ? DashServer.DIR_BACK : DashServer.DIR_FORWARD;
    }

    /** El ser vivo del alcance más cercano a la mira, dentro de un cono de unos 25°. */
    private static LivingEntity lockCandidate(Minecraft mc, LocalPlayer p) {
        Vec3 eye = p.getEyePosition(), look = p.getLookAngle();
        double r = LockOnPacket.RANGE, bestDot = 0.9;
        LivingEntity best = null;
        for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(r),
                e -> e != p && e.isAlive() && e.distanceToSqr(p) <= r * r)) {
            double dot = LockOnClientState.aimPoint(e, 0F).subtract(eye).normalize().dot(look);
            if (dot > bestDot) { bestDot = dot; best = e; }
        }
        return best;
    }

    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent e) {
        e.register(INSTANT_TRANSMISSION);
        e.register(OPEN_MENU);
        e.register(COMBAT_MODE);
        e.register(DASH);
        e.register(PARRY);
        e.register(GUARD);
        e.register(HEAVY_BLOW);
        e.register(POWER_UP);
        e.register(POWER_DOWN);
        e.register(DESCEND);
        e.register(FLY);
        e.register(FLY_CRUISE);
        e.register(LOCK_ON);
        e.register(TRANSFORM);
        for (KeyMapping k : TECHNIQUES) e.register(k);
        e.register(CHARGE);
        e.register(FORM_WHEEL);
    }
}
