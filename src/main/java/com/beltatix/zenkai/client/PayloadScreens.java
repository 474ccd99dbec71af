package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.gui.screens.DialogueScreen;
import com.beltatix.zenkai.client.gui.screens.GalacticMenuScreen;
import com.beltatix.zenkai.client.gui.screens.MasterScreen;
import com.beltatix.zenkai.client.gui.screens.PieceConnectorScreen;
import com.beltatix.zenkai.client.gui.screens.RaceSelectionScreen;
import com.beltatix.zenkai.client.gui.screens.ShadowResultScreen;
import com.beltatix.zenkai.client.gui.screens.ShenlongWishScreen;
import com.beltatix.zenkai.feature.dialogue.OpenDialoguePayload;
import com.beltatix.zenkai.network.OpenMasterPayload;
import com.beltatix.zenkai.network.OpenPieceConnectorPayload;

import net.minecraft.client.Minecraft;

/**
 * The screens that server payloads open. They are built here, on the client alone: the mod class and the packets
 * that run on both sides only call these methods, so a dedicated server, which has no screen classes, never loads one.
 */
public final class PayloadScreens {

    private PayloadScreens() {}

    public static void raceSelection() { Minecraft.getInstance().setScreen(new RaceSelectionScreen()); }

    public static void dialogue(OpenDialoguePayload p) { Minecraft.getInstance().setScreen(new DialogueScreen(p)); }

    public static void wish() { Minecraft.getInstance().setScreen(new ShenlongWishScreen()); }

    public static void galacticMenu() { Minecraft.getInstance().setScreen(new GalacticMenuScreen()); }

    public static void pieceConnector(OpenPieceConnectorPayload p) {
        Minecraft.getInstance().setScreen(new PieceConnectorScreen(p.pos(), p.socket(), p.facing()));
    }

    public static void master(OpenMasterPayload p) {
        Minecraft.getInstance().setScreen(new MasterScreen(p.masterId(), p.entityId(), p.services()));
    }

    public static void shadowResult(int earned, int record) { Minecraft.getInstance().setScreen(new ShadowResultScreen(earned, record)); }
}
