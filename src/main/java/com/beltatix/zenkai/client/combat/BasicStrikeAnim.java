package com.beltatix.zenkai.client.combat;

import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.client.action.ActionStateClient;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.event.ZenkaiPalAnimations;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.combat.BasicStrikePacket;
import com.beltatix.zenkai.feature.combat.GuardHands;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Plays the basic-strike animation when the player attacks in combat mode, and sends
 * {@link BasicStrikePacket} with the chosen variant to the server.
 *
 * <p>Swings within {@link ServerConfig#comboWindowTicks()} of the previous one continue the combo;
 * a longer pause restarts it. With {@link ServerConfig#comboFinisherEvery()} &gt; 0, every Nth
 * swing is the variant-3 finisher and the cycle repeats.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class BasicStrikeAnim {
    private BasicStrikeAnim() {}

    /** Swing counter for the variant cycle; reset when {@link #lastSwing} is older than the combo window. */
    private static int counter = 0;
    /** Game time of the last fired swing; {@code -1000} so the first swing ever never counts as inside a combo. */
    private static long lastSwing = -1000L;

    @SubscribeEvent
    public static void onAttackClick(InputEvent.InteractionKeyMappingTriggered e) {
        // Only attack presses count, and only while combat mode is on; other clicks keep vanilla
        // handling.
        if (!e.isAttack() || !CombatModeClientState.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null || mc.screen != null) return;
        // Hands occupied: no bare-fist strike.
        if (!GuardHands.handsFree(p)) return;
        // Attack not recharged enough yet.
        if (p.getAttackStrengthScale(0.5F) < 0.5F) return;
        // Stunned or grab-held: the swing can never fire.
        if (StunClientState.localStunned()) return;
        if (GrabClientState.isHeld()) return;

        // Cheap client-side busy check (the authoritative cooldown still lives on the server).
        ActionState st = ActionStateClient.local();
        if (st.type() != ActionType.NONE || st.physBusy()) return;

        // Combo window: a swing too long after the last one restarts the cycle.
        long now = mc.level.getGameTime();
        // The gap is measured from the last swing that passed every check above, so blocked clicks
        // neither extend nor break the combo.
        if (now - lastSwing > ServerConfig.comboWindowTicks()) counter = 0;
        lastSwing = now;

        int finisherEvery = ServerConfig.comboFinisherEvery();
        // Worked example with finisherEvery = 4: counters 0,1,2,3 give variants 0,1,0,3, then the
        // counter wraps. With 0 the pattern is 0,1,0 repeating, so variant 2 is never chosen here.
        int variant = (finisherEvery > 0 && counter % finisherEvery == finisherEvery - 1) ? 3
                : (counter % 3 == 1 ? 1 : 0);
        // Wrapping at finisherEvery keeps the finisher on every Nth swing; without a finisher the
        // counter just keeps counting.
        counter = finisherEvery > 0 ? (counter + 1) % finisherEvery : counter + 1;
        // Play locally right away, then tell the server which variant was swung.
        ZenkaiPalAnimations.playBasicStrike(p, variant);
        // The animation plays even with no connection; only the packet needs one.
        if (mc.getConnection() != null)
            PacketDistributor.sendToServer(new BasicStrikePacket(variant));
    }
}
