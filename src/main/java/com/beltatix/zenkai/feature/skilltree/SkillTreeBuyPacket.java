package com.beltatix.zenkai.feature.skilltree;

import com.beltatix.zenkai.api.event.SkillTreeNodePurchaseEvent;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillBuyPacket;
import com.beltatix.zenkai.feature.skills.SkillDef;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Cliente → servidor: intenta comprar el nodo {@code node} del linaje propio del jugador.
 * Re-valida en servidor ({@link SkillTreeNodes#evaluate}) antes de comprar: los nodos propios del
 * árbol van por {@link SkillTree#buyOwned}; el resto, por
 * {@link com.beltatix.zenkai.feature.skills.SkillBuyPacket#purchase}.
 * Un id de nodo que no pertenece al linaje del jugador no encuentra nodo y se descarta sin efecto.
 */
public record SkillTreeBuyPacket(ResourceLocation node) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillTreeBuyPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "skill_tree_buy"));

    public static final StreamCodec<FriendlyByteBuf, SkillTreeBuyPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeResourceLocation(pkt.node()),
            buf -> new SkillTreeBuyPacket(buf.readResourceLocation())
    );

    @Override
    @NotNull
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SkillTreeBuyPacket pkt, IPayloadContext ctx) {
        // enqueueWork moves the checks and the purchase onto the main server thread, so they do
        // not run on the network thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // On a client-side context the player is not a ServerPlayer, and the packet then has
            // no effect.
            if (!(player instanceof ServerPlayer sp)) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            if (!att.isRaceChosen()) return;
            SkillTreeNodes.Node node = SkillTreeNodes.find(att.getRace(), pkt.node());
            if (node == null) return; // id de otro linaje o desconocido
            // The node is evaluated again here on the server, so a client that claims a node is
            // buyable still has to pass the server's checks.
            SkillTreeNodes.Eval e = SkillTreeNodes.evaluate(sp, node);
            if (!e.purchasable()) return;
            // Hook de mods (NeoForge): cancelarlo veta la compra.
            if (NeoForge.EVENT_BUS.post(new SkillTreeNodePurchaseEvent(sp,
                    node.id())).isCanceled()) return;
            // Nodes owned by the tree are bought with the same evaluation that allowed the
            // purchase. The return keeps the skill path from also running.
            if (e.ownNode()) {
                SkillTree.buyOwned(sp, node, e);
                return;
            }
            // Other nodes need a skill id that resolves to a SkillDef, or they are dropped
            // silently.
            if (e.skill() == null) return;
            var def = SkillDef.get(e.skill());
            if (def == null) return;
            SkillBuyPacket.purchase(sp, def, "");
        });
    }
}
