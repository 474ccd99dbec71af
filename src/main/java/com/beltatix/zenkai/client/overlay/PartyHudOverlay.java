package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.client.party.ClientPartyState;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.party.PartySyncPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Draws a vitals row for each shown party member on the HUD, and diamond markers over distant members.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class PartyHudOverlay {

    private PartyHudOverlay() {}

    /** Per-member diamond accent colours. */
    public static final int[] SLOT_COLORS = {
            0x4FC3F7, 0xFFB74D, 0x81C784, 0xBA68C8
    };

    private static final int FRAME = 0xFF101419;
    private static final int TRACK = 0xFF282832;
    private static final int FADED = 0x22FFFFFF;

    // health: light red over red over dark red
    private static final int[] HP_TONES = {0xFFEE9389, 0xFFE24B3B, 0xFF933126};
    // stamina: light green over green over dark green
    private static final int[] STM_TONES = {0xFF8AD1AA, 0xFF3CB371, 0xFF277449};

    /** Ki: light cyan over cyan over dark teal. */
    private static final int[] KI_TONES = {0xFF8ADDF1, 0xFF3CC6E8, 0xFF278197};

    /** In-world head markers show only from this distance out. */
    private static final double WORLD_FADE_START = 16.0;

    private static final double WORLD_FADE_FULL = 32.0;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || !ClientConfig.partyHudEnabled()) return;

        List<PartySyncPacket.Member> shown = ClientPartyState.shownMembers();
        if (shown.isEmpty()) return;

        GuiGraphics g = e.getGuiGraphics();
        PartyHudLayout l = PartyHudLayout.current(g.guiWidth(), g.guiHeight(), shown.size());

        for (int i = 0; i < shown.size(); i++) {
            PartySyncPacket.Member m = shown.get(i);
            draw(g, mc, l.rowX(), l.rowY(i), i, m.id(), ClientPartyState.vitalsOf(m.id()));
        }
    }

    /** One row: accent diamond, the member's own skin head, then the three stacked stat bars. */
    public static void draw(GuiGraphics g, Minecraft mc, int x, int y, int slot, UUID id, int[] vitals) {
        // The 7-pixel diamond spans y+5 to y+11, centred on the 16-pixel head at y+8.
        diamond(g, x, y + 4 + 1, 0xFF000000 | SLOT_COLORS[slot % SLOT_COLORS.length]);

        int dim = 16;
        int fx = x + 7 + 2;
        g.fill(fx - 1, y - 1, fx + dim + 1, y + dim + 1, FRAME);
        PlayerFaceRenderer.draw(g, skinOf(mc, id), fx, y, dim);
        // dim the head when no vitals are known for the member
        if (vitals == null) g.fill(fx, y, fx + dim, y + dim, 0x99000000);

        int bx = fx + dim + 3;
        int by = y + 1;
        // Vitals are read as health, stamina, ki at indices 0 to 2.
        bar(g, bx, by, vitals == null ? -1 : vitals[0], HP_TONES);
        // Bars are stacked one bar height plus a 1-pixel gap apart.
        bar(g, bx, by + 4 + 1, vitals == null ? -1 : vitals[1], STM_TONES);
        bar(g, bx, by + 2 * (4 + 1), vitals == null ? -1 : vitals[2], KI_TONES);
    }

    /** Slim framed bar filled to {@code milli}/1000; a negative {@code milli} paints a faded empty bar. */
    private static void bar(GuiGraphics g, int x, int y, int milli, int[] tones) {
        int w = 50;
        int h = 4;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, FRAME);
        g.fill(x, y, x + w, y + h, TRACK);
        if (milli < 0) {
            g.fill(x, y, x + w, y + h, FADED);
            return;
        }
        // Values above 1000 draw a full bar; 500 gives 25 of 50 pixels.
        int fw = Math.round(w * Math.min(1000, milli) / 1000.0F);
        // Very small values such as 9 round to zero width and leave only the track.
        if (fw <= 0) return;
        g.fill(x, y, x + fw, y + 1, tones[0]);
        g.fill(x, y + 1, x + fw, y + h - 1, tones[1]);
        g.fill(x, y + h - 1, x + fw, y + h, tones[2]);
    }

    /**
     * Beyond {@link #WORLD_FADE_START}, each rendered party member gets a diamond marker over its
     * head, projected like the Sense Ki overlay and faded in between 16 and 32 blocks.
     */
    @SubscribeEvent
    public static void onRenderMembersInWorld(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui || mc.screen != null) return;
        if (!ClientConfig.partyHudEnabled()) return;

        List<PartySyncPacket.Member> shown = ClientPartyState.shownMembers();
        if (shown.isEmpty()) return;

        GuiGraphics g = e.getGuiGraphics();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);

        for (int i = 0; i < shown.size(); i++) {
            Player pl = mc.level.getPlayerByUUID(shown.get(i).id());
            if (pl == null || pl.isRemoved()) continue;
            double d = pl.distanceTo(mc.player);
            if (d <= WORLD_FADE_START) continue;
            // Opacity rises linearly from 16 to 32 blocks, so 24 blocks gives 0.5 and 32 or more
            // gives 1.
            float a = (float) Math.min(1.0, (d - WORLD_FADE_START) / (WORLD_FADE_FULL - WORLD_FADE_START));

            Vec3 head = pl.getPosition(pt).add(0.0, pl.getBbHeight() + 0.6, 0.0);
            float[] s = SenseKiOverlayRenderer.projectWorld(head, g.guiWidth(), g.guiHeight());
            if (s == null) continue;

            // Just past 16 blocks the fade rounds to 0, so the alpha byte is kept at 1 or more.
            int ai = Math.max(1, Math.min(255, Math.round(a * 255f)));
            // Subtracting 3, half of the 7-pixel diamond, centres the marker on the projected
            // point.
            int x = Math.round(s[0]) - 3;
            int y = Math.round(s[1]) - 3;
            // Blending must be on for the faded alpha to show, and is switched off again
            // afterwards.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // The 9-pixel outline at one pixel up-left shares the 7-pixel diamond's centre (x+3,
            // y+3), leaving a one-pixel border.
            diamond(g, x - 1, y - 1, (ai << 24) | 0x101419, 9);
            // The colour uses the same index as the HUD row, so a marker matches its member's row
            // diamond; colours repeat after four members.
            diamond(g, x, y, (ai << 24) | SLOT_COLORS[i % SLOT_COLORS.length], 7);
            RenderSystem.disableBlend();
        }
    }

    /** A filled 7-pixel diamond used as the party marker. */
    public static void diamond(GuiGraphics g, int x, int y, int argb) {
        diamond(g, x, y, argb, 7);
    }

    private static void diamond(GuiGraphics g, int x, int y, int argb, int n) {
        int mid = n / 2;
        for (int r = 0; r < n; r++) {
            // With n = 7, row widths run 1, 3, 5, 7, 5, 3, 1; an odd n keeps the shape symmetric.
            int half = mid - Math.abs(mid - r);
            g.fill(x + mid - half, y + r, x + mid + half + 1, y + r + 1, argb);
        }
    }

    /**
     * Falls back to the UUID's default skin when there is no connection or no player info.
     */
    private static PlayerSkin skinOf(Minecraft mc, UUID id) {
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(id);
            if (info != null) return info.getSkin();
        }
        return DefaultPlayerSkin.get(id);
    }
}
