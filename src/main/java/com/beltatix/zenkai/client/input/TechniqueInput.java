package com.beltatix.zenkai.client.input;

import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.client.KiChargeClientState;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechnique;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.feature.technique.PlayerTechniques;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** La tecla de cargar sobre la posición elegida: carga y lanza su técnica de ki, o lanza la física que ocupa la posición. */
public final class TechniqueInput {

    private TechniqueInput() {}

    /** Empieza ({@code start}) o suelta la carga de la posición elegida en modo combate. */
    public static void charge(LocalPlayer p, boolean start) {
        int position = CombatModeClientState.selected();
        if (!start) {
            KiChargeClientState.set(p.getId(), null);
            PacketDistributor.sendToServer(new KiCombatServer.ChargePacket(position, false));
            return;
        }
        PlayerTechniques techs = PlayerStatsAttachment.get(p).techniques();
        KiTechnique t = techs.slot(techs.binding(position));
        if (t != null) {
            KiChargeClientState.set(p.getId(), new KiChargeClientState.Charge(t.type(), t.rgb(), t.size(),
                    p.level().getGameTime(), KiCombatServer.chargeTicksFor(t.type(), t.size())));
            PacketDistributor.sendToServer(new KiCombatServer.ChargePacket(position, true));
            return;
        }
        PhysicalTechnique phys = physicalAt(techs, position);
        if (phys != null) PacketDistributor.sendToServer(new PhysicalCombatServer.FirePacket(phys.ordinal()));
    }

    /**
     * Las técnicas físicas desbloqueadas (salvo el golpe pesado, que tiene su tecla) ocupan, en su orden, las
     * posiciones cuya ranura no tiene técnica de ki; null si a esa posición no le toca ninguna.
     */
    @Nullable
    public static PhysicalTechnique physicalAt(PlayerTechniques techs, int position) {
        if (position < 0 || position >= PlayerTechniques.SLOTS || techs.slot(techs.binding(position)) != null) return null;
        int k = 0;
        for (int i = 0; i < position; i++) if (techs.slot(techs.binding(i)) == null) k++;
        for (PhysicalTechnique t : PhysicalTechnique.values()) {
            if (t != PhysicalTechnique.HEAVY_BLOW && techs.isUnlocked(t) && k-- == 0) return t;
        }
        return null;
    }
}
