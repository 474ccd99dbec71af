/*
 * Fully restores the entity the bean is used on and uses up one bean. When both the user and the
 * target are server players, it fires the rescue event, clears the downed state, refills body, ki
 * and stamina in the stats attachment, mirrors them to vanilla, and syncs. Any target, player or
 * not, is then healed to its maximum health.
 */
package com.beltatix.zenkai.content.item;

import com.beltatix.zenkai.api.event.PlayerRescuedEvent;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Semilla del ermitaño: dada a otro lo deja como nuevo (cuerpo, ki y aguante al máximo). Si estaba
 * derribado se levanta, y eso cuenta como rescate ({@link PlayerRescuedEvent.Method#SENZU}).
 */
public class SenzuBean extends Item {
    public SenzuBean(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client changes nothing; all effects happen on the server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (target instanceof ServerPlayer sp && player instanceof ServerPlayer healer) {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // Fired for every player target before the flags change, whether or not the target was
            // downed.
            PlayerRescuedEvent.fire(healer, sp, PlayerRescuedEvent.Method.SENZU);
            att.flags().setDowned(false);
            // Clearing downedUntil as well leaves no pending downed timer.
            att.flags().setDownedUntil(0L);
            att.setBody(att.getBodyMax());
            att.addKi(att.getKiPool());
            att.addStamina(att.getStaminaMax());
            // Body is copied into vanilla health before the generic heal below.
            att.mirrorToVanilla(sp);
            PlayerLifeCycle.syncIfServer(sp);
        }
        target.heal(target.getMaxHealth());
        stack.consume(1, player);
        return InteractionResult.CONSUME;
    }
}
