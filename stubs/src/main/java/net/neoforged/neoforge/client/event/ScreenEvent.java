// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    /** Posted by Minecraft.setScreen before a screen opens; the new screen may be replaced. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        @Nullable
        private final Screen currentScreen;
        private Screen newScreen;

        public Opening(@Nullable Screen currentScreen, Screen screen) {
            super(screen);
            this.currentScreen = currentScreen;
            this.newScreen = screen;
        }

        @Nullable
        public Screen getCurrentScreen() { return currentScreen; }

        public Screen getNewScreen() { return newScreen; }
    }

    /** Posted around a screen's render, before ({@link Pre}) and after ({@link Post}) it draws. */
    public abstract static class Render extends ScreenEvent {
        protected Render(Screen screen) { super(screen); }

        public static class Pre extends Render {
            public Pre(Screen screen) { super(screen); }
        }

        public static class Post extends Render {
            public Post(Screen screen) { super(screen); }
        }
    }

    /** Posted by Minecraft.setScreen when the open screen is replaced or closed. */
    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }
}
