package com.beltatix.zenkai.client.clash;

import com.beltatix.zenkai.feature.technique.clash.ClashPressPacket;
import com.beltatix.zenkai.feature.technique.clash.ClashResultPacket;
import com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket;
import com.beltatix.zenkai.feature.technique.clash.ClashRules;
import com.beltatix.zenkai.feature.technique.clash.ClashStartPacket;

import java.util.UUID;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * State of the one clash this client is in, keyed by {@link #clashId} so a
 * late packet for an old clash is ignored. A clash is resolved side vs side
 * (a duel is the 1-v-1 case), so the state carries {@link
 * com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket} members for both
 * sides and notes when each member's press reached this client
 * ({@link #PRESSED_AT}).
 *
 * {@code result} is -1 until the server sends the outcome.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ClashClientState {
    /** The result banner is held this long before the state clears, in ticks. */
    private static final int RESULT_SHOW_TICKS = 40;
    private ClashClientState() {
    }

    private static boolean active;
    private static int clashId;
    private static String rivalName = "";
    private static int rivalEntityId = -1;
    private static boolean rivalIsPlayer;
    private static UUID rivalUuid = new UUID(0, 0);
    /** Whether rival[0] has pressed stop (from the roster). */
    private static boolean rivalPressed;
    private static ClashRules.Params params;
    private static float seed;
    private static long startTick;
    private static boolean pressed;
    private static double pressedValue;
    private static int result = -1;
    private static int mine;
    private static int rival;
    private static int mineStage;
    private static int rivalStage;
    /** Local game time the clash start arrived. */
    private static long receivedAt;
    /** Local game time of the local press. */
    private static long pressedAt;
    /** Local game time rival[0]'s press reached this client. */
    private static long rivalPressedAt;
    /** Local game time the result arrived. */
    private static long resultAt;

    private static java.util.List<com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket.Member> rosterMine = java.util.List.of();
    private static java.util.List<com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket.Member> rosterRival = java.util.List.of();
    /** Each side's relative strength. */
    private static float multMine = 1f;
    private static float multRival = 1f;
    /** When each fighter's press reached this client, by entity id. */
    private static final java.util.Map<Integer, Long> PRESSED_AT = new java.util.HashMap<>();

/** Whether this client is in a clash. */
    public static boolean active() {
        return active;
    }

/** Whether this player has pressed stop. */
    public static boolean pressed() {
        return pressed;
    }

/** This player's pressed cursor value. */
    public static double pressedValue() {
        return pressedValue;
    }

/** The server's result, or -1 while still running. */
    public static int result() {
        return result;
    }

/** This player's stopped value once the result is in. */
    public static int mineValue() {
        return mine;
    }

/** The rival player's stopped value once the result is in. */
    public static int rivalValue() {
        return rival;
    }

/** The clash parameters, or null before any clash. */
    public static ClashRules.Params params() {
        return params;
    }

/** This player's stage once the result is in. */
    public static int mineStage() {
        return mineStage;
    }

/** The rival player's stage once the result is in. */
    public static int rivalStage() {
        return rivalStage;
    }

/** The rival's display name. */
    public static String rivalName() {
        return rivalName;
    }

/** The rival's entity id in this world. */
    public static int rivalEntityId() {
        return rivalEntityId;
    }

/** Whether the rival is a player. */
    public static boolean rivalIsPlayer() {
        return rivalIsPlayer;
    }

/** The rival's uuid. */
    public static java.util.UUID rivalUuid() {
        return rivalUuid;
    }

    /** Whether rival[0] has pressed stop. */
    public static boolean rivalPressed() {
        return rivalPressed;
    }

    /** Local game time the clash start arrived. */
    public static long receivedAt() {
        return receivedAt;
    }

    /** Local game time of the local press. */
    public static long pressedAt() {
        return pressedAt;
    }

    /** Local game time the rival's press reached this client. */
    public static long rivalPressedAt() {
        return rivalPressedAt;
    }

    /** Local game time the result arrived. */
    public static long resultAt() {
        return resultAt;
    }

    public static java.util.List<ClashRosterPacket.Member> rosterMine() {
        return rosterMine;
    }

public static java.util.List<ClashRosterPacket.Member> rosterRival() {
        return rosterRival;
    }

    public static float multMine() {
        return multMine;
    }

    public static float multRival() {
        return multRival;
    }

    /** When this fighter pressed as seen from here, 0 if not yet pressed. */
    public static long pressedAtOf(int entityId) {
        return PRESSED_AT.getOrDefault(entityId, 0L);
    }

/**
     * Take both sides' rosters and note, by entity id, the first time each
     * fighter is seen pressed.
     */
    public static void roster(ClashRosterPacket p) {
        // Packets for another clash id, or arriving while no clash is active, are dropped so a
        // late roster cannot overwrite a newer fight.
        if (!active || p.clashId() != clashId) {
            return;
        }
        rosterMine = java.util.List.copyOf(p.mine());
        rosterRival = java.util.List.copyOf(p.rival());
        multMine = p.multMine();
        multRival = p.multRival();
        long t = now();
        for (ClashRosterPacket.Member m : rosterMine) {
            if (m.pressed()) {
                // putIfAbsent keeps the first tick a fighter was seen pressed; later rosters that
                // still report the press do not move it.
                PRESSED_AT.putIfAbsent(m.entityId(), t);
            }
        }
        for (ClashRosterPacket.Member m : rosterRival) {
            if (m.pressed()) {
                PRESSED_AT.putIfAbsent(m.entityId(), t);
            }
        }
        // Only the first press of rival[0] is recorded. The time stays fixed until start resets
        // the flag.
        if (!rosterRival.isEmpty() && rosterRival.get(0).pressed() && !rivalPressed) {
            rivalPressed = true;
            rivalPressedAt = t;
        }
    }

    /**
     * Returns 0 when no level is loaded, so every local timestamp is 0 outside a world.
     */
    private static long now() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.level != null ? mc.level.getGameTime() : 0L;
    }

/** Begin a clash from the server's start packet. */
    public static void start(ClashStartPacket p) {
        // a refresh of the same clash keeps the roster;
        // a fresh id is a new fight and starts clean.
        boolean sameClash = active && clashId == p.clashId();
        active = true;
        clashId = p.clashId();
        rivalName = p.rivalName();
        rivalEntityId = p.rivalEntityId();
        rivalIsPlayer = p.rivalIsPlayer();
        rivalUuid = p.rivalUuid();
        rivalPressed = false;
        // A repeated start for the same id keeps the rosters and multipliers. A new id resets them
        // to empty lists and 1.
        if (!sameClash) {
            rosterMine = java.util.List.of();
            rosterRival = java.util.List.of();
            multRival = 1f;
            multMine = 1f;
        }
        // Press times are cleared on every start, even a refresh. The next roster records them
        // again at its own arrival tick.
        PRESSED_AT.clear();
        params = p.params();
        seed = p.seed();
        startTick = p.minigameStartTick();
        pressed = false;
        pressedValue = 0;
        result = -1;
        receivedAt = now();
    }

    /** Record the stops and this player's result from the server. */
    public static void result(ClashResultPacket p) {
        if (!active || p.clashId() != clashId) {
            return; // a late result for a clash we are no longer in
        }
        // Result 3 clears straight away, skipping the banner hold below. Every other value is kept
        // and shown until RESULT_SHOW_TICKS passes.
        if (p.result() == 3) {
            // withdrawn, not decided: clear the state outright
            clear();
            return;
        }
        result = p.result();
        mine = p.mine();
        rival = p.rival();
        mineStage = p.mineStage();
        rivalStage = p.rivalStage();
        resultAt = now();
    }

    /** Leave the clash. */
    public static void clear() {
        // Only the flags below are reset. Params, clash id and rival fields stay, and every query
        // gates on active or result first.
        active = false;
        rosterMine = java.util.List.of();
        rosterRival = java.util.List.of();
        PRESSED_AT.clear();
        result = -1;
        pressed = false;
    }

    /** Ticks since the minigame's common start, at this frame. */
    public static double elapsed(long gameTime, float partialTick) {
        // Can be negative before startTick. For example, gameTime 105, partialTick 0.5 and
        // startTick 100 give 5.5.
        return gameTime + partialTick - startTick;
    }

    /** Whether this player's minigame is running (inside the window). */
    public static boolean running(long gameTime) {
        // The window is half-open. With startTick 100 and duration 60, it runs for ticks 100 to
        // 159.
        return active
                && result < 0
                && params != null
                && gameTime >= startTick
                && gameTime < startTick + params.duration();
    }

    /** The cursor to draw: frozen once pressed, otherwise moving. */
    public static double cursorNow(long gameTime, float partialTick) {
        if (pressed) {
            return pressedValue;
        }
        // Needs params set while not pressed. Time is clamped to [0, duration], so the cursor
        // rests at its ends outside the window.
        double t = Math.max(0.0, Math.min(params.duration(), elapsed(gameTime, partialTick)));
        return ClashRules.cursor(t, seed, params);
    }

    /** +1 moving up, -1 moving down, 0 once pressed or without params. */
    public static int cursorDirection(long gameTime, float partialTick) {
        if (pressed || params == null) {
            return 0;
        }
        double t = Math.max(0.0, Math.min(params.duration(), elapsed(gameTime, partialTick)));
        // Compares against a quarter tick earlier. At t = 0 both samples match, and equal values
        // count as moving up.
        double before = ClashRules.cursor(Math.max(0.0, t - 0.25), seed, params);
        return ClashRules.cursor(t, seed, params) >= before ? 1 : -1;
    }

    /** Whether the clash has been sent but the common start tick hasn't hit. */
    public static boolean beforeStart(long gameTime) {
        return active && gameTime < startTick;
    }

    /**
     * Whether this player's own bar is at its end: the window has elapsed
     * but the result hasn't arrived yet.
     */
    public static boolean myBarOver(long gameTime) {
        // True from the end of the window until a result arrives. running() is false over the same
        // span.
        return active && params != null && result < 0
                && gameTime >= startTick + params.duration();
    }

    /** The cursor's stage right now. */
    public static int stageAt(long gameTime, float partialTick) {
        if (params == null) {
            return 0;
        }
        // Negative elapsed is clamped to 0, so the countdown before start reports the first stage.
        return com.beltatix.zenkai.feature.technique.clash.ClashRules.stage(
                Math.max(0.0, elapsed(gameTime, partialTick)), params);
    }

    /**
     * Clear the local clash once the result has been shown long enough, or
     * once the server no longer reports a clash well after the deadline, and
     * turn attack/use clicks into the local press while the minigame runs.
     */
    @SubscribeEvent
    public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Pre e) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            if (active) clear(); // left the world mid-clash
            return;
        }
        long now = mc.level.getGameTime();
        if (active) {
            // Uses a strict greater-than. A result that arrived at tick 1000 clears at tick 1041.
            if (result >= 0 && now - resultAt > RESULT_SHOW_TICKS) {
                clear(); // result banner hold elapsed
                return;
            }
            // Fallback when the server drops the clash without a result. With startTick 100 and
            // duration 60, this can clear from tick 201 on.
            if (params != null
                    && !com.beltatix.zenkai.client.action.ActionStateClient.local().inClash()
                    && now > startTick + params.duration() + 40L) {
                // No result and no clash state 40 ticks after the deadline,
                // so drop the client lock.
                clear();
            }
        }
        if (!active) {
            return;
        }

        boolean click = false;
        // Every queued attack and use click is drained each tick while active, not only inside the
        // window. The clicks are used up here even when they do not become a press.
        while (mc.options.keyAttack.consumeClick()) {
            click = true;
        }
        while (mc.options.keyUse.consumeClick()) {
            click = true;
        }
        // One press per clash. It counts only inside the window and with no screen open.
        if (click && !pressed && running(now) && mc.screen == null) {
            pressed = true;
            // Partial tick 0 freezes the cursor at the same tick boundary that is sent to the
            // server.
            pressedValue = cursorNow(now, 0f);
            pressedAt = now;
            PacketDistributor.sendToServer(new ClashPressPacket(clashId, now));
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(net.minecraft.sounds.SoundEvents.STONE_BUTTON_CLICK_ON, 0.6f, 0.9f));
        }
    }

    /** Hold the local player in place while in a clash. */
    @SubscribeEvent
    public static void onMovementInput(net.neoforged.neoforge.client.event.MovementInputUpdateEvent e) {
        // Gated on the server-reported action state, not on active, so movement stays locked as
        // long as the server says so.
        if (!com.beltatix.zenkai.client.action.ActionStateClient.local().inClash()) {
            return;
        }
        net.minecraft.client.player.Input in = e.getInput();
        in.forwardImpulse = 0f;
        in.leftImpulse = 0f;
        in.up = false;
        in.down = false;
        in.left = false;
        in.right = false;
        in.jumping = false;
        in.shiftKeyDown = false;
    }
}
