// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Draws nothing; keeps the pose and records the plain text of every text draw, with where it lands on screen. */
public class GuiGraphics {
    /** Stand-in only: a drawn text and the screen position of its top-left corner. */
    public record DrawnText(String text, int x, int y) {}

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();
    private final float[] color = {1f, 1f, 1f, 1f};

    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    public PoseStack pose() { return pose; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    /** Stand-in only: the text drawn so far, in order. */
    public List<String> drawnText() { return drawn.stream().map(DrawnText::text).toList(); }

    /** Stand-in only: the text drawn so far with its screen positions, in order. */
    public List<DrawnText> drawn() { return drawn; }

    private int text(Font font, String text, int x, int y) {
        // Through the pose, as the vertices go: a translated or scaled canvas lands where it is seen.
        org.joml.Vector3f at = pose.last().pose().transformPosition(new org.joml.Vector3f(x, y, 0));
        drawn.add(new DrawnText(text, Math.round(at.x), Math.round(at.y)));
        return x + font.width(text);
    }

    private void centered(Font font, String text, int x, int y) { text(font, text, x - font.width(text) / 2, y); }

    public int drawString(Font font, String text, int x, int y, int color) { return text(font, text, x, y); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return text(font, text, x, y); }

    public int drawString(Font font, Component text, int x, int y, int color) { return text(font, text.getString(), x, y); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return text(font, text.getString(), x, y); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return text(font, Font.plain(text), x, y); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return text(font, Font.plain(text), x, y); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { centered(font, text, x, y); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { centered(font, text.getString(), x, y); }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { centered(font, Font.plain(text), x, y); }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { text(font, text.getString(), mouseX + 12, mouseY - 12); }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void renderFakeItem(net.minecraft.world.item.ItemStack stack, int x, int y) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    /** Sends the batched quads; nothing is batched here. */
    public void flush() {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int texWidth, int texHeight) {}

    public void setColor(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }
}
