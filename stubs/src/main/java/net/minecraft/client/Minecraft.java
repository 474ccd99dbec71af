// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/** The client: its player, level and open screen; the launcher drives it. */
public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("mac");
    private static Minecraft instance;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    public net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    @Nullable
    public net.minecraft.world.phys.HitResult hitResult;
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();
    public net.minecraft.client.sounds.SoundManager getSoundManager() { return soundManager; }
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    /**
     * This window is fixed at 854 by 480 with GUI scale 2, unlike the game's window, which the
     * player can resize.
     */
    private final Window window = new Window(854, 480, 2.0);
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final net.minecraft.client.color.item.ItemColors itemColors = new net.minecraft.client.color.item.ItemColors();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    private ResourceManager resourceManager;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Opens {@code next} (or closes the screen on null), posting NeoForge's screen events. */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        // In this stub a null screen simply closes, unlike the game, which opens the title screen
        // when no level is loaded and the death screen when the player is dead, and also grabs or
        // releases the mouse.
        if (next != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, next);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
            next = event.getNewScreen();
        }
        if (old != null && next != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }

    /** Applies the GUI scale option to the window and lays the open screen out again at the new size. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The stand-in draws each frame on a tick, so the partial tick is always 0. */
    public DeltaTracker getTimer() { return DeltaTracker.ZERO; }

    /**
     * The stub counts any open pause screen, multiplayer included, unlike the game, which pauses
     * only a single-player world not opened to LAN.
     */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    @Nullable
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public TextureManager getTextureManager() { return textureManager; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public BlockColors getBlockColors() { return blockColors; }
    public net.minecraft.client.color.item.ItemColors getItemColors() { return itemColors; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /**
     * This is null until the launcher calls setResourceManager, unlike the game, whose resource
     * manager exists from start-up.
     */
    public ResourceManager getResourceManager() { return resourceManager; }

    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher = new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    private final net.minecraft.client.resources.SkinManager skinManager = new net.minecraft.client.resources.SkinManager();
    public net.minecraft.client.resources.SkinManager getSkinManager() { return skinManager; }
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    public net.minecraft.client.resources.model.ModelManager getModelManager() { return modelManager; }
    public net.minecraft.client.renderer.entity.ItemRenderer getItemRenderer() { return itemRenderer; }
    /** The game folder, the same run folder FMLPaths names. */
    public final java.io.File gameDirectory = net.neoforged.fml.loading.FMLPaths.GAMEDIR.get().toFile();
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(854, 480);
    public com.mojang.blaze3d.pipeline.RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public net.minecraft.client.gui.screens.worldselection.WorldOpenFlows createWorldOpenFlows() { return new net.minecraft.client.gui.screens.worldselection.WorldOpenFlows(); }
    @Nullable
    public net.minecraft.client.server.IntegratedServer getSingleplayerServer() {
        return net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer() instanceof net.minecraft.client.server.IntegratedServer s ? s : null;
    }
    /** Closes the game: the stand-in's session ends on its own {@code quit}, so only the screen closes. */
    public void stop() { setScreen(null); }
    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() { return entityModels; }
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    /** Stand-in only: the launcher hands over the resource manager it built. */
    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
}
