/*
 * Client-to-server request to dye the scouter held in the sender's open scouter bench, or to
 * remove its dye. The handler runs on the game thread and checks the sender, the open menu and the
 * scouter again on the server. A reset only removes the color. A tint masks the color to 24 bits,
 * gets a material and energy quote, checks the inventory can pay, spends bench energy, takes the
 * materials and stores the color.
 */
package com.beltatix.zenkai.feature.sense;

import com.beltatix.zenkai.client.gui.menu.ScouterBenchMenu;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * C2S: cambia o restablece el color del scouter desde el banco.
 * El scouter es un slot interno del banco (el servidor tiene la verdad); el teñido se paga
 * con materiales y energía del banco.
 */
public record ScouterTintPacket(int rgb, boolean reset) implements CustomPacketPayload {

    public static final Type<ScouterTintPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "scouter_tint"));

    /**
     * The writer and reader must keep the same order: a full 32-bit int, then a boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScouterTintPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeInt(packet.rgb());
                        buf.writeBoolean(packet.reset());
                    },
                    buf -> new ScouterTintPacket(buf.readInt(), buf.readBoolean())
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ScouterTintPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player p = ctx.player();
            if (!(p instanceof ServerPlayer sp)) return;
            
            AbstractContainerMenu container = sp.containerMenu;
            // The packet is dropped unless the sender's current menu is a scouter bench.
            if (!(container instanceof ScouterBenchMenu menu)) return;

            ItemStack s = menu.scouter();
            // Empty or broken scouters, or a bench that is busy, are left unchanged.
            if (s.isEmpty() || ScouterStacks.isBroken(s) || menu.isWorking()) return;

            if (pkt.reset()) { // reset: quita el tinte, sin coste
                s.remove(DataComponents.DYED_COLOR);
                menu.setScouterChanged();
                return;
            }
            // The top byte is masked off, so 0xFF123456 becomes 0x123456 before it is quoted and
            // stored.
            int rgb = pkt.rgb() & 0xFFFFFF;
            ScouterTintCost.Quote q = ScouterTintCost.get().quote(rgb);
            if (!q.canAfford(sp.getInventory())) return;
            // Energy is spent before materials are taken, so a failed energy spend takes neither.
            if (!menu.spendEnergy(q.energy())) return; // sin energía, quieto
            q.consume(sp.getInventory());
            // The second argument false keeps the color out of the tooltip.
            s.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb, false));
            menu.setScouterChanged();
        });
    }
}
