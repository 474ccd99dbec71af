package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillDef;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → server: el jugador eligió awaken_potential. Sube Ki Control los niveles que indica la config
 * (sin pasar de su máximo) y, para Namekianos, también super_forms. VALIDACIONES DEL SERVER (un cliente
 * manipulado no fuerza el grant):
 * <ul>
 *   <li>Sesión abierta por un Shen Long vivo.</li>
 *   <li>raza elegida.</li>
 *   <li>ya está completo → no re-concede.</li>
 * </ul>
 * <p>Los máximos salen de las {@link SkillDef} registradas: el deseo lee {@code maxLevel()}.
 */
public record WishPotentialPayload()
        implements CustomPacketPayload {

    public static final Type<WishPotentialPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_potential"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WishPotentialPayload> STREAM_CODEC =
            StreamCodec.unit(new WishPotentialPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Nivel de {@code super_forms} que el deseo concede a los Namekianos. */
    public static final int NAMEK_FIRST_FORM_LEVEL = 2;

    /** Máximo de Ki Control = su último nivel registrado. 0 si el skill no existe. */
    public static int kiControlMax() {
        SkillDef d = SkillDef.get("ki_control");
        // With no ki_control skill registered the max is 0, so the Ki Control part always counts
        // as complete.
        return d == null ? 0 : d.maxLevel();
    }

    /** ¿Ya está completo? Ki Control al nivel máximo y, para Namekianos, también super_forms. */
    public static boolean isComplete(PlayerStatsAttachment att) {
        // Non-Namekians only need Ki Control at max. Namekians also need super_forms of at least
        // 2.
        if (att.skills().level("ki_control") < kiControlMax()) return false;
        return att.getRace() != Race.NAMEKIAN
                || att.skills().level("super_forms") >= NAMEK_FIRST_FORM_LEVEL;
    }

    /**
     * Sube Ki Control los niveles de la config, sin pasar del máximo; a los Namekianos además les
     * concede super_forms.
     * @return false si ya estaba completo (no-op, no re-concede); true si se concedió.
     */
    public static boolean apply(PlayerStatsAttachment att) {
        // Completeness is checked first, so a repeat wish returns false before anything is
        // granted.
        if (isComplete(att)) return false;
        int cur = att.skills().level("ki_control");
        // Example: current 3, config 2, max 4 gives target 4, because the target never goes above
        // the max.
        int target = Math.min(kiControlMax(), cur + ServerConfig.awakenPotentialKiControlLevels());
        att.skills().grantWaived("ki_control", target);
        // Namekians get super_forms 2 on every successful apply, whatever their current
        // super_forms level.
        if (att.getRace() == Race.NAMEKIAN) att.skills().grantWaived("super_forms", NAMEK_FIRST_FORM_LEVEL);
        return true;
    }

    public static final class Handler {
        public static void handle(WishPotentialPayload payload, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                ServerPlayer player = (ServerPlayer) ctx.player();
                // Sesión de deseo abierta con un dragón vivo y a mano.
                if (!WishSessions.validate(player)) return;
                if (!ServerConfig.isEnabled(ServerConfig.WishType.AWAKEN_POTENTIAL)) {
                    player.displayClientMessage(Component.translatable("messages.zenkai.wish_disabled"), false);
                    return;
                }
                PlayerStatsAttachment att = PlayerStatsAttachment.get(player);
                // With no race chosen it returns without a message, and the session stays open.
                if (!att.isRaceChosen()) return; // sin raza no hay nada que conceder
                if (!apply(att)) {
                    player.displayClientMessage(Component.translatable(
                            "messages.zenkai.wish.potential_already"), false);
                    return;
                }
                // Sync, messages and finalize run only after apply actually granted something.
                PlayerLifeCycle.sync(player);
                player.displayClientMessage(Component.translatable(att.getRace() == Race.NAMEKIAN
                        ? "messages.zenkai.potential.namekian" : "messages.zenkai.potential"), false);
                WishFinalizer.finalizeWish(player, Component.translatable("messages.zenkai.wish_desc.potential"));
                // Criterio de advancement con el id del deseo.
                ZenkaiTriggers.WISH_GRANTED.get().trigger(player, "awaken_potential");
            });
        }
    }
}
