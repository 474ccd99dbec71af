/*
 * Party tab of the menu. Without a party it shows only a create button. In a party it shows a HUD
 * diamond per other member, an invite box with its button, and a leave button. Create, invite and
 * leave only send a PartyActionPacket; the screen changes nothing locally. tick compares the state
 * captured at the last init with ClientPartyState and rebuilds on any difference, so the view
 * follows the client party state. render draws the title and the member names next to their
 * diamonds.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.ScreenTitle;
import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.client.overlay.PartyHudOverlay;
import com.beltatix.zenkai.client.party.ClientPartyState;
import com.beltatix.zenkai.feature.party.PartyActionPacket;
import com.beltatix.zenkai.feature.party.PartyHudSelectionPacket;
import com.beltatix.zenkai.feature.party.PartySyncPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pestaña de grupo: sin grupo, crear uno; en un grupo, sus miembros, meter a un jugador por su
 * nombre y salir; el diamante de cada miembro lo pone o quita del HUD de grupo
 * ({@link PartyHudSelectionPacket}). Se rehace cuando llega un {@link PartySyncPacket}.
 */
public class PartyScreen extends ZenkaiMenuScreen {

    /**
     * Inset for the member names, invite box and diamonds.
     */
    private static final int PAD = 14;

    private EditBox invite;
    /**
     * Snapshot from the last init; tick compares it with the live state, and render uses it so the
     * text matches the widgets.
     */
    private boolean shownInParty;
    private List<PartySyncPacket.Member> rows = List.of();

    public PartyScreen() {
        super(Component.translatable(ZenkaiTab.PARTY.titleKey()));
    }

    @Override protected ZenkaiTab currentTab() { return ZenkaiTab.PARTY; }

    @Override
    protected void initContent() {
        shownInParty = ClientPartyState.inParty();
        rows = ClientPartyState.others();
        // bottom is the y of the create or leave button, 30 px above the panel bottom; the invite
        // row sits 26 px above it.
        int cx = panelLeft + BG_W / 2, bottom = panelTop + BG_H - 30;
        if (!shownInParty) {
            addRenderableWidget(new PanelButton(cx - 50, bottom, 100, 18, Component.translatable("screen.zenkai.party.create"),
                    PanelButton.Kind.CONFIRM, () -> send(PartyActionPacket.Action.CREATE, "")));
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            // At 45 + 12 * i the 9 px diamond lines up with the names in render: those start at
            // panelTop + 34 and step 12, so the first name is at 46.
            addRenderableWidget(new HudToggle(panelLeft + BG_W - PAD - 9, panelTop + 45 + 12 * i, rows.get(i).id()));
        }
        invite = new EditBox(font, panelLeft + PAD, bottom - 26, BG_W - 2 * PAD - 84, 18,
                Component.translatable("screen.zenkai.party.invite_name"));
        // 16 is the longest Minecraft player name.
        invite.setMaxLength(16);
        addRenderableWidget(invite);
        // Focused at once, so typing goes straight into the name box.
        setFocused(invite);
        // The typed name is sent as is, and the box is cleared straight away, whatever the server
        // replies.
        addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.party.invite"),
                        b -> { send(PartyActionPacket.Action.INVITE, invite.getValue()); invite.setValue(""); })
                .bounds(panelLeft + BG_W - PAD - 78, bottom - 27, 78, 20).build());
        addRenderableWidget(new PanelButton(cx - 50, bottom, 100, 18, Component.translatable("screen.zenkai.party.leave"),
                PanelButton.Kind.CANCEL, () -> send(PartyActionPacket.Action.LEAVE, "")));
    }

    private static void send(PartyActionPacket.Action action, String name) {
        PacketDistributor.sendToServer(new PartyActionPacket(action, name));
    }

    /** El grupo cambió (creado, deshecho, otros miembros): los controles se rehacen. */
    @Override
    public void tick() {
        // Rebuilds when the party is joined or left, or when the member list differs by
        // List.equals, so a change of order also rebuilds.
        if (ClientPartyState.inParty() != shownInParty || !ClientPartyState.others().equals(rows)) {
            // Old widgets are cleared first; otherwise init would add a second set on top.
            clearWidgets();
            init();
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int cx = panelLeft + BG_W / 2;
        ScreenTitle.drawAbovePanel(g, font, title, cx, panelTop);
        if (!shownInParty) {
            PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.party.none"), cx, panelTop + 40, 0xFF8A755E);
            return;
        }
        int y = panelTop + 20;
        PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.party.members"), cx, y, 0xFF4A3726);
        y += 14;
        // The local player is drawn first, in green, and the members in rows follow, 12 px apart.
        g.drawString(font, mc.player.getName(), panelLeft + PAD, y, 0xFF2E6B26, false);
        for (PartySyncPacket.Member m : rows) {
            y += 12;
            g.drawString(font, nameOf(m.id()), panelLeft + PAD, y, 0xFF4A3726, false);
        }
    }

    /** Nombre del miembro si el cliente lo conoce; si no, el principio de su UUID. */
    static String nameOf(UUID id) {
        // getConnection is null when not connected; then the UUID fallback is used.
        var info = mc().getConnection() == null ? null : mc().getConnection().getPlayerInfo(id);
        // The first 8 characters of the UUID string, for a player the client has no info for.
        return info != null ? info.getProfile().getName() : id.toString().substring(0, 8);
    }

    private static net.minecraft.client.Minecraft mc() { return net.minecraft.client.Minecraft.getInstance(); }

    /** Diamante de la fila: con el color de su fila del HUD si está elegido, apagado si no. */
    private static final class HudToggle extends AbstractButton {
        /**
         * The member this diamond toggles; its message is the member's name, which narration
         * reads.
         */
        private final UUID id;

        HudToggle(int x, int y, UUID id) {
            super(x, y, 9, 9, Component.literal(nameOf(id)));
            this.id = id;
        }

        @Override
        public void onPress() {
            // Toggles the member locally, then sends the selection that toggleSelected returns.
            PacketDistributor.sendToServer(new PartyHudSelectionPacket(ClientPartyState.toggleSelected(id)));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // slot is the member's place in the shown HUD list, found by equality with a Member
            // built from this id; -1 means not shown.
            int slot = ClientPartyState.shownMembers().indexOf(new PartySyncPacket.Member(id));
            // Shown members take their slot's color, forced opaque and wrapping when slots
            // outnumber colors. Others are drawn dim, with alpha 0x66, or at full alpha while
            // hovered or focused.
            PartyHudOverlay.diamond(g, getX() + 1, getY() + 1, slot < 0 ? (isHoveredOrFocused() ? 0xFF8A755E : 0x668A755E)
                    : 0xFF000000 | PartyHudOverlay.SLOT_COLORS[slot % PartyHudOverlay.SLOT_COLORS.length]);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) { defaultButtonNarrationText(out); }
    }
}
