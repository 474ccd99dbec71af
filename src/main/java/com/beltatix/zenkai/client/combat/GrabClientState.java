package com.beltatix.zenkai.client.combat;

import com.beltatix.zenkai.feature.combat.GrabEscapePressPacket;
import com.beltatix.zenkai.feature.combat.GrabSkillCheck;
import com.beltatix.zenkai.feature.combat.GrabStatePacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client view of the grab escape state (server-sourced, pushed via {@link GrabStatePacket}).
 * Locks movement while held, captures the escape key and draws the skill-check HUD.
 *
 * <p>The needle position and the sweet-spot zone are computed locally with {@link GrabSkillCheck}
 * from the last packet's values and the time elapsed since it arrived.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class GrabClientState {
    private GrabClientState() {}

    private static boolean held;
    private static int checkIndex = -1;
    private static long seed;
    private static float zoneSize = 0.20f;
    private static int needleTicks = 18;
    private static int checksDone, checksNeeded;
    private static int holdLeft;
    private static double stateAt;        // client game time the last packet arrived
    private static boolean pressed;       // confirm fired for the current index
    private static int lastResult;
    private static double resultAt = -100.0;
    private static double frozenPos = -1.0;

    // HUD sprite sheet; the geometry below is measured in its texels.
    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/hud/grab_hud.png");
    private static final int TEX_W = 256, TEX_H = 64;
    private static final int PANEL_W = 184, PANEL_H = 60;
    private static final int TRACK_X = 13, TRACK_Y = 25, TRACK_W = 158, TRACK_H = 12;
    private static final int U_KEY = 186, KEY_W = 46, KEY_H = 13;
    private static final int U_WARN = 186, V_WARN = 14, WARN = 11, V_ROW = 14;
    private static final int U_NEEDLE = 200, U_NEEDLE_GOLD = 208, NEEDLE_W = 5, NEEDLE_H = 20;
    private static final int U_DIAMOND_OFF = 216, U_DIAMOND_ON = 224, DIAMOND = 7;
    private static final int U_ZONE = 232, ZONE_TILE = 4;

    private static final int C_OFFWHITE = 0xFFD9D9DE, C_MUTED = 0xFF74747F, C_GOLD = 0xFFFFD84A;

    // The HUD never renders larger than this GUI scale.
    private static final double HUD_SCALE = 2.0;
    // Spacing between the crosshair and the panel's top.
    private static final int PANEL_BELOW_CROSSHAIR = 30;

    // after a result lands, hold the marker at the press spot and flash it green/red
    private static final double FLASH_TICKS = 10.0;

    public static void accept(GrabStatePacket p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!p.held()) { reset(); return; }
        double now = mc.level.getGameTime();
        // Must be computed before checkIndex is overwritten below, or every packet would look like
        // the same check.
        boolean newCheck = p.checkIndex() != checkIndex;
        held = true;
        checkIndex = p.checkIndex();
        seed = p.seed();
        zoneSize = p.zoneSize();
        needleTicks = p.needleTicks();
        checksDone = p.checksDone();
        checksNeeded = p.checksNeeded();
        holdLeft = p.holdTicks();
        // Every packet restarts the local clock, so the needle sweep and the press time are both
        // measured from the latest packet.
        stateAt = now;
        if (newCheck) pressed = false; // a fresh check: re-arm input
        if (p.lastResult() != 0) {
            lastResult = p.lastResult();
            resultAt = now;
            // A verdict with no local press has no spot to pin, so the marker flashes at the track
            // centre.
            if (!pressed) frozenPos = 0.5; // no press point: flash the centre
        }
    }

    /**
     * lastResult, resultAt and frozenPos are kept. Nothing draws them once held is false.
     */
    private static void reset() {
        held = false;
        checkIndex = -1;
        pressed = false;
    }

    /** Whether the local player is currently held by a grab (input locked). */
    public static boolean isHeld() {
        Minecraft mc = Minecraft.getInstance();
        if (!held || mc.level == null) return false;
        // Safety: if the server stopped sending state, expire the mirror after the hold window.
        if (holdLeft < 1_000_000 && mc.level.getGameTime() - stateAt > holdLeft + 60) {
            reset();
            return false;
        }
        return true;
    }

    /** Drop the mirror on logout so a grab can't outlive the session. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) { reset(); }

    // Only movement is locked while held, not the camera.
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent e) {
        if (!isHeld()) return;
        Input in = e.getInput();
        in.forwardImpulse = 0;
        in.leftImpulse = 0;
        in.up = in.down = in.left = in.right = false;
        in.jumping = false;
        in.shiftKeyDown = false;
    }

    /** Escape input: jump confirms the current check; attack clicks are swallowed while held. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Input is only read while held, with no screen open.
        if (mc.player == null || mc.level == null || !isHeld()) return;
        if (mc.screen != null) return;
        boolean press = false;
        while (mc.options.keyAttack.consumeClick()) { /* swallow: no accidental swing during hold */ }
        while (mc.options.keyJump.consumeClick()) press = true;
        // Consuming clicks does not release a key that is still held down, so the attack key is
        // forced up as well.
        mc.options.keyAttack.setDown(false); // a held LMB must not keep attacking during the hold
        // One press per check: pressed is re-armed only when a packet brings a new check index.
        if (press && !pressed && checkIndex >= 0) {
            pressed = true;
            // The elapsed time since the last packet goes to the server together with the check
            // index, so the press is judged on the same clock the needle used.
            float elapsed = (float) (mc.level.getGameTime() - stateAt); // freeze the needle at the press
            frozenPos = GrabSkillCheck.needlePos(elapsed, needleTicks);
            PacketDistributor.sendToServer(
                    new GrabEscapePressPacket(checkIndex, elapsed));
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        if (!isHeld()) return;
        GuiGraphics g = e.getGuiGraphics();
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        double now = mc.level.getGameTime() + partial;
        // Render at most at HUD_SCALE, regardless of the real GUI scale.
        double realScale = mc.getWindow().getGuiScale();
        // Worked example: at GUI scale 4, k = 0.5, so the HUD draws as if at scale 2. At scales of
        // 2 or less, k = 1 and nothing changes.
        float k = (float) (Math.min(HUD_SCALE, realScale) / realScale);
        g.pose().pushPose();
        g.pose().scale(k, k, 1f);
        // Width and height in the scaled space, so the centring below matches the shrunken pose.
        int w = Math.round(g.guiWidth() / k), h = Math.round(g.guiHeight() / k);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Centred horizontally, below the crosshair.
        int px = w / 2 - PANEL_W / 2, py = h / 2 + PANEL_BELOW_CROSSHAIR;
        int tx = px + TRACK_X, ty = py + TRACK_Y;
        boolean active = checkIndex >= 0;
        double since = now - resultAt;
        // resultAt starts at -100, so no flash appears before the first verdict.
        boolean flashing = since >= 0 && since < FLASH_TICKS;

        g.blit(TEX, px, py, 0, 0, PANEL_W, PANEL_H, TEX_W, TEX_H);

        // Sweet-spot zone on the track, derived from (seed, index).
        if (active) {
            double zs = GrabSkillCheck.zoneStart(seed, checkIndex, zoneSize);
            // Worked example: with zs = 0.4 and zoneSize = 0.2 over 157 steps, the zone spans
            // tx+63 up to tx+95, exclusive, which is 32 px.
            int zx0 = tx + (int) Math.round(zs * (TRACK_W - 1));
            int zx1 = tx + (int) Math.round((zs + zoneSize) * (TRACK_W - 1)) + 1;
            // Tile the zone sprite across the zone's span.
            for (int x = zx0; x < zx1; x += ZONE_TILE)
                g.blit(TEX, x, ty, U_ZONE, V_ROW, Math.min(ZONE_TILE, zx1 - x), TRACK_H, TEX_W, TEX_H);
            // Pulsing white overlay plus solid edges.
            int pulse = (int) (60 * (0.5 + 0.5 * Math.sin(now * 0.45)));
            // The overlay alpha pulses between 0 and 60 of 255.
            g.fill(zx0, ty, zx1, ty + TRACK_H, (pulse << 24) | 0xFFFFFF);
            g.fill(zx0, ty, zx0 + 1, ty + TRACK_H, 0xFFFFFFFF);
            g.fill(zx1 - 1, ty, zx1, ty + TRACK_H, 0xFFFFFFFF);
        }

        // The needle: sweeps while waiting for a press, then stays at the press spot.
        double pos = -1;
        boolean gold = false;
        // Needle states in order: sweeping, flashing at the press spot with the verdict, or pinned
        // gold while the verdict is pending.
        if (active && !pressed) {
            pos = GrabSkillCheck.needlePos(
                    Math.max(0, now - stateAt), needleTicks);
        } else if (flashing && frozenPos >= 0) {
            pos = frozenPos;
            gold = lastResult == 1; // success gets the gold needle
        } else if (active) {
            pos = frozenPos; // pressed, waiting for the verdict: the input point stays pinned
            gold = true;
        }
        if (pos >= 0) {
            int x = tx + (int) Math.round(pos * (TRACK_W - 1));
            // Faint glow behind the needle, at alpha 0x28.
            g.fill(x - 3, ty, x + 4, ty + TRACK_H, 0x28000000 | (gold ? 0xFFD84A : 0xFFFFFF));
            g.blit(TEX, x - NEEDLE_W / 2, ty - 4, gold ? U_NEEDLE_GOLD : U_NEEDLE, V_ROW, NEEDLE_W, NEEDLE_H, TEX_W, TEX_H);
        }

        // Fading result outline around the track: green on success, red otherwise.
        if (flashing) {
            // The alpha fades linearly from 230 to 0 over FLASH_TICKS.
            int a = (int) (230 * (1.0 - since / FLASH_TICKS));
            int col = (a << 24) | (lastResult == 1 ? 0x62D670 : 0xE05A5A);
            g.fill(tx - 1, ty - 1, tx + TRACK_W + 1, ty, col);
            g.fill(tx - 1, ty + TRACK_H, tx + TRACK_W + 1, ty + TRACK_H + 1, col);
            g.fill(tx - 1, ty, tx, ty + TRACK_H, col);
            g.fill(tx + TRACK_W, ty, tx + TRACK_W + 1, ty + TRACK_H, col);
        }

        Font font = mc.font;
        // Title: warning glyph + translatable label.
        g.blit(TEX, px + 7, py + 3, U_WARN, V_WARN, WARN, WARN, TEX_W, TEX_H);
        g.drawString(font, Component.translatable("zenkai.grab.title"), px + 22, py + 5, C_GOLD, true);

        // Check diamonds, top-right: filled for passed checks, hollow for the remaining ones.
        int total = Math.max(1, checksNeeded);
        // Diamonds are right-aligned, 7 px wide with a 3 px gap and a 9 px margin. Worked example:
        // 3 checks give dx = px + 148. At least one diamond is always drawn.
        int dx = px + PANEL_W - 9 - (total * 10 - 3);
        for (int i = 0; i < total; i++)
            g.blit(TEX, dx + i * 10, py + 5, i < checksDone ? U_DIAMOND_ON : U_DIAMOND_OFF, V_ROW, DIAMOND, DIAMOND, TEX_W, TEX_H);

        // Keycap + instruction.
        int ky = py + 45 + (active && pressed ? 1 : 0);
        // The keycap drops 1 px after a press, as pressed feedback.
        g.blit(TEX, px + 8, ky, U_KEY, 0, KEY_W, KEY_H, TEX_W, TEX_H);
        g.drawCenteredString(font, Component.translatable("zenkai.grab.key"), px + 8 + KEY_W / 2, ky + 2, 0xFFFFFFFF);
        g.drawString(font, Component.translatable(active ? "zenkai.grab.press" : "zenkai.grab.wait"),
                px + 8 + KEY_W + 8, py + 47, active ? C_OFFWHITE : C_MUTED, false);

        RenderSystem.disableBlend();
        // Pairs with the pushPose above, so the scale does not leak into later GUI rendering.
        g.pose().popPose();
    }
}
