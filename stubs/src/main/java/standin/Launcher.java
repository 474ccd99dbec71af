// Stand-in of the game's launcher (FML's loading plus the integrated server and client of single player).
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Starts the mod as the game would: finds the {@code @Mod} class and the {@code @EventBusSubscriber}
 * classes on the class path, fires the loading events, starts a server with one joined player and a
 * client in the same process, then reads commands from standard input ({@code gametest} runs the
 * GameTests instead).
 */
public final class Launcher {
    /** One GameTest: its class, its method and its timeout. */
    public record GameTestCase(String name, Method method, int timeoutTicks) {}

    /**
     * One bus serves every mod here; FML gives each mod its own mod event bus, so here a mod's
     * listener also hears events posted for the others.
     */
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** The client's own commands (RegisterClientCommandsEvent), tried when the server has no such command. */
    private final CommandDispatcher<CommandSourceStack> clientDispatcher = new CommandDispatcher<>();
    private MinecraftServer server;
    /** Each pack type's finders, whose packs sit on top of the class path's files. */
    private final Map<PackType, AddPackFindersEvent> packFinders = new java.util.EnumMap<>(PackType.class);
    private ServerPlayer player;
    private GameProfile profile;
    private boolean deathShown;
    private Minecraft minecraft;
    private Screen shownScreen;
    /** A console session draws a frame after each tick, as the game does; the GameTests drive their own frames. */
    private boolean drawFrames;
    private final ClientTracking tracking = new ClientTracking();
    private final PlayerInput input = new PlayerInput();
    private final OtherPlayers others = new OtherPlayers();

    private static Launcher started;

    public static void main(String[] args) throws IOException {
        Launcher launcher = start();
        if (args.length > 0 && args[0].equals("gametest")) {
            int passed = 0, failed = 0;
            for (GameTestCase test : launcher.gameTests()) {
                String failure = launcher.runGameTest(test);
                if (failure == null) {
                    passed++;
                    System.out.println("PASS " + test.name());
                } else {
                    failed++;
                    System.out.println("FAIL " + test.name() + ": " + failure);
                }
            }
            launcher.stop();
            System.out.println(passed + " passed, " + failed + " failed");
            System.exit(failed == 0 ? 0 : 1);
        }
        launcher.repl(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        launcher.stop();
    }

    /** Starts the mod once per process and returns the running host. */
    public static synchronized Launcher start() {
        if (started == null) {
            started = new Launcher();
            started.load();
        }
        return started;
    }

    // ---- loading ----

    private void load() {
        scanClassPath();
        minecraft = new Minecraft();
        minecraft.setResourceManager(new ClassPathResources(PackType.CLIENT_RESOURCES));
        constructMods();
        registerSubscribers();
        NeoForgeRegistries.ATTACHMENT_TYPES.key(); // the host's registries exist before registration
        net.minecraft.core.registries.BuiltInRegistries.BLOCK.key();
        // The game's bootstrap: its own blocks, items and entity kinds are registered before the mods'.
        List.of(net.minecraft.world.level.block.Blocks.AIR, net.minecraft.world.item.Items.AIR, net.minecraft.world.entity.EntityType.PIG);
        for (MappedRegistry<?> registry : MappedRegistry.all()) modBus.post(new RegisterEvent(registry));
        modBus.post(new FMLCommonSetupEvent());
        // The game's InterModEnqueueEvent, InterModProcessEvent and FMLLoadCompleteEvent are not
        // posted here.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new net.neoforged.neoforge.client.event.RegisterShadersEvent(minecraft.getResourceManager()));
        modBus.post(new net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        modBus.post(new net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
        RegisterClientReloadListenersEvent clientReload = modBus.post(new RegisterClientReloadListenersEvent());
        for (PreparableReloadListener listener : clientReload.getListeners()) listener.reload(minecraft.getResourceManager());
        software.bernie.geckolib.cache.GeckoLibCache.loadModels(minecraft.getResourceManager());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent());
        var renderers = modBus.post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers());
        minecraft.getEntityRenderDispatcher().build(minecraft.getEntityModels(), renderers.getEntityRenderers());
        minecraft.getBlockEntityRenderDispatcher().build(minecraft.getEntityModels(), renderers.getBlockEntityRenderers());
        modBus.post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher(), minecraft.getEntityModels()));
        if (ModList.get().isLoaded("jei")) loadJeiPlugins();
        if (ModList.get().isLoaded("ponder")) net.createmod.ponder.foundation.PonderIndex.registerAll();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        keyMappings.addAll(keys.mappings());
        modBus.post(new net.neoforged.neoforge.client.event.RegisterMenuScreensEvent());
        for (PackType type : PackType.values()) packFinders.put(type, modBus.post(new AddPackFindersEvent(type)));
        registerHostCommands();
        if (ModList.get().isLoaded("curios")) top.theillusivec4.curios.common.CuriosEventHandler.register();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RegisterClientCommandsEvent(clientDispatcher));
        startServer();
        joinPlayer();
    }

    private void scanClassPath() {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path path = Path.of(entry);
            try {
                if (Files.isDirectory(path)) {
                    try (Stream<Path> files = Files.walk(path)) {
                        files.filter(f -> f.toString().endsWith(".class")).forEach(f -> names.add(className(path.relativize(f).toString())));
                    }
                } else if (Files.isRegularFile(path)) {
                    try (ZipFile zip = new ZipFile(path.toFile())) {
                        if (zip.getEntry("META-INF/neoforge.mods.toml") == null) continue;
                        zip.stream().filter(e -> e.getName().endsWith(".class")).forEach(e -> names.add(className(e.getName())));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        names.sort(Comparator.naturalOrder());
        ClassLoader loader = Launcher.class.getClassLoader();
        for (String name : names) {
            if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class the class path can't load is no mod class.
            }
        }
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }

    private void constructMods() {
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().add(mod.value());
            ModContainer container = new ModContainer(mod.value(), modBus);
            try {
                // Only this two-argument constructor is looked up; FML also constructs a mod whose
                // constructor takes fewer of these, a Dist, or nothing, and it honours @Mod's
                // dist, which is not checked here, so a client-only mod loads on any run.
                Constructor<?> ctor = c.getDeclaredConstructor(IEventBus.class, ModContainer.class);
                ctor.newInstance(modBus, container);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + mod.value() + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mod " + mod.value() + " has no (IEventBus, ModContainer) constructor", e);
            }
            System.out.println("[host] Loaded mod " + mod.value());
        }
    }

    /** JEI's subtype interpreters, filled by the plugins when JEI is reported present. */
    public static final mezz.jei.library.load.registration.SubtypeRegistration JEI_SUBTYPES = new mezz.jei.library.load.registration.SubtypeRegistration();

    /** JEI's part: each {@code @JeiPlugin} class is constructed and registers its item subtypes. */
    private void loadJeiPlugins() {
        for (Class<?> c : classes) {
            if (c.getAnnotation(mezz.jei.api.JeiPlugin.class) == null) continue;
            try {
                mezz.jei.api.IModPlugin plugin = (mezz.jei.api.IModPlugin) c.getDeclaredConstructor().newInstance();
                plugin.registerItemSubtypes(JEI_SUBTYPES);
                System.out.println("[JEI] plugin " + plugin.getPluginUid() + " loaded");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("JEI plugin " + c.getName() + " failed to load", e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerSubscribers() {
        for (Class<?> c : classes) {
            if (c.getAnnotation(EventBusSubscriber.class) == null) continue;
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
                Class<?> type = m.getParameterTypes()[0];
                if (!Event.class.isAssignableFrom(type)) continue;
                m.setAccessible(true);
                // The bus follows the event's type here; in NeoForge the annotation's bus
                // attribute chooses, and its sides are not checked here, so a client-only
                // subscriber registers on any run.
                IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
                bus.addListener(sub.priority(), sub.receiveCanceled(), (Class) type, event -> invoke(m, event));
            }
        }
    }

    /** Handlers that reached native OpenGL, each said once. */
    private static final java.util.Set<Method> NATIVE_GL = new java.util.HashSet<>();

    private static void invoke(Method m, Object event) {
        try {
            m.invoke(null, event);
        } catch (InvocationTargetException e) {
            // A raw LWJGL call (GL11.glGetInteger) needs the native library and a GL context, which the stand-in has not
            // (it draws nothing): the handler stops at that call.
            if (e.getCause() instanceof LinkageError le && (le.getStackTrace().length > 0 && le.getStackTrace()[0].getClassName().startsWith("org.lwjgl.")
                    || String.valueOf(le.getMessage()).contains("org.lwjgl."))) {
                if (NATIVE_GL.add(m)) System.out.println("[host] " + m.getDeclaringClass().getSimpleName() + "." + m.getName()
                        + " calls native OpenGL, which the stand-in has not: it stops there");
                return;
            }
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startServer() {
        Path world = FMLPaths.GAMEDIR.get().resolve("saves").resolve("world");
        server = new net.minecraft.client.server.IntegratedServer(world);
        server.useCommands(new net.minecraft.commands.Commands(dispatcher));
        server.createLevel(Level.OVERWORLD);
        ServerLifecycleHooks.setCurrentServer(server);
        // No ServerAboutToStartEvent is posted here, which the game posts before its levels load.
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        ClassPathResources data = new ClassPathResources(PackType.SERVER_DATA);
        data.addPacks(packFinders.get(PackType.SERVER_DATA).sourcePacks());
        for (PreparableReloadListener listener : reload.getListeners()) listener.reload(data);
        Worldgen.load(server, data);
        if (ModList.get().isLoaded("curios")) top.theillusivec4.curios.api.CuriosApi.loadSlots(data);
        for (ServerLevel level : server.getAllLevels()) level.load();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private void joinPlayer() {
        profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player = spawnPlayer();
        server.getPlayerList().load(player);
        spawnLocalPlayer();
        NetworkRegistry.clientPlayerOf = sp -> sp == player ? minecraft.player : null;
        NetworkRegistry.serverPlayerOfClient = () -> player;
        // The client learns of entities before any later payload names them.
        NetworkRegistry.beforeClientbound = this::trackEntities;

        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        System.out.println("[host] Dev joined the world");
    }

    /** A server player for the profile, at the world spawn. */
    private ServerPlayer spawnPlayer() {
        return spawnPlayer(server, profile);
    }

    /** A server player for a profile, at the world spawn and on the server's player list (Dev's, and the joined ones). */
    static ServerPlayer spawnPlayer(MinecraftServer server, GameProfile profile) {
        ServerLevel overworld = server.overworld();
        ServerPlayer sp = new ServerPlayer(server, overworld, profile);
        // A fixed spot here; the game places a new player around the level's shared spawn
        // position.
        sp.setPos(0.5, 64, 0.5);
        overworld.addFreshEntity(sp);
        server.getPlayerList().getPlayers().add(sp);
        return sp;
    }

    /** The client's level and player, as a join or a respawn makes them anew. */
    private void spawnLocalPlayer() {
        ClientLevel clientLevel = new ClientLevel(player.level().dimension());
        LocalPlayer local = new LocalPlayer(clientLevel, profile, new ClientPacketListener(this::respawn));
        // As in the game, the client's player carries the server player's entity id.
        local.setId(player.getId());
        local.setPos(player.getX(), player.getY(), player.getZ());
        clientLevel.addFreshEntity(local);
        minecraft.level = clientLevel;
        minecraft.player = local;
    }

    /** The server's answer to a respawn request: a new player that keeps what outlives death. */
    private void respawn() {
        if (!player.isDeadOrDying()) return;
        ServerPlayer old = player;
        old.discard();
        server.getPlayerList().getPlayers().remove(old);
        player = spawnPlayer();
        player.restoreFrom(old);
        spawnLocalPlayer();
        deathShown = false;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** Saves the world and lets the mod see the server stop. */
    public void stop() {
        others.leaveAll();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        // The game also posts ServerStoppedEvent once the server has halted; this stub ends at
        // ServerStoppingEvent and a save.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
    }

    // ---- the game loop ----

    /** One game tick of the server and then of the client. */
    public void tick() {
        // Server and client tick in lockstep on this one thread, server first, where the game runs
        // the integrated server on a thread of its own.
        server.tickServer();
        player.doTick(); // its connection ticks the joined player
        others.tick();
        trackEntities();
        if (player.isDeadOrDying() && !deathShown) {
            deathShown = true;
            minecraft.setScreen(new DeathScreen(Component.literal(profile.getName() + " died"), false));
        }

        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        input.tick(minecraft, player);
        minecraft.particleEngine.tick();
        serverMoves(minecraft.player);
        if (minecraft.level != null) minecraft.level.tick();
        if (minecraft.screen != null) minecraft.screen.tick();
        minecraft.gameRenderer.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (drawFrames) drawFrame();
    }

    /**
     * What the server did to its player's movement reaches the client, which moves the player from there: a new position
     * (a teleport: the server took the client's last one, so another is the server's), a motion it marked (hurtMarked);
     * and its health, as the game's health packet.
     */
    private void serverMoves(LocalPlayer local) {
        if (local == null) return;
        local.setHealth(player.getHealth());
        // Every tick, not only after a teleport, the local player takes the server's position; in
        // the game the client moves its own player and reports it to the server, so here
        // client-side movement is replaced on each tick.
        local.setPos(player.getX(), player.getY(), player.getZ());
        if (player.hurtMarked) local.setDeltaMovement(player.getDeltaMovement());
        player.hurtMarked = false;
    }

    private void drawFrame() {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Pre(minecraft.getTimer()));
        minecraft.gameRenderer.render(minecraft.getTimer(), true);
    }

    /** A key the game hands to the open screen (Escape, Backspace). */
    private void screenKey(int key) {
        if (minecraft.screen == null) System.out.println("[host] No screen open");
        else minecraft.screen.keyPressed(key, 0, 0);
    }

    /** {@code frame}: draws a frame and says what it drew: each entity and block entity, and the hands, with its renderer and what that asked for. */
    private void printFrame() {
        drawFrame();
        List<String> drawn = minecraft.gameRenderer.drawn();
        System.out.println("[frame] camera " + minecraft.options.getCameraType().name().toLowerCase(java.util.Locale.ROOT) + ", " + drawn.size() + " drawn");
        for (String line : drawn) System.out.println("  " + line);
    }

    /** The client's level takes in the server entities its player tracks. */
    private void trackEntities() {
        if (player == null) return;
        followDimension();
        tracking.update(player, minecraft.level, minecraft.player);
    }

    /**
     * A player now in another dimension: the client gets a level of that dimension, as the game's respawn packet gives
     * it; the local player moves into it with its data (the client's copies) as they are.
     */
    private void followDimension() {
        LocalPlayer local = minecraft.player;
        if (local == null || minecraft.level == null || minecraft.level.dimension() == player.level().dimension()) return;
        ClientLevel clientLevel = new ClientLevel(player.level().dimension());
        minecraft.level.removeEntity(local);
        local.setPos(player.getX(), player.getY(), player.getZ());
        clientLevel.addFreshEntity(local);
        minecraft.level = clientLevel;
        System.out.println("[host] Entering " + clientLevel.dimension().location());
    }

    /** The game's own /setblock, which console sessions use to put blocks in the world, and its other commands. */
    private void registerHostCommands() {
        HostCommands.register(dispatcher);
        var i = com.mojang.brigadier.arguments.IntegerArgumentType.integer();
        // Unlike the game's /setblock, this one has no permission check and takes only whole
        // numbers (no ~), a plain block id with no state properties, and no replace, keep or
        // destroy mode.
        dispatcher.register(net.minecraft.commands.Commands.literal("setblock").then(net.minecraft.commands.Commands.argument("x", i)
                .then(net.minecraft.commands.Commands.argument("y", i).then(net.minecraft.commands.Commands.argument("z", i)
                .then(net.minecraft.commands.Commands.argument("block", net.minecraft.commands.arguments.ResourceLocationArgument.id()).executes(c -> {
                    net.minecraft.world.level.block.Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                            .get(net.minecraft.commands.arguments.ResourceLocationArgument.getId(c, "block"));
                    if (block == null) {
                        c.getSource().sendFailure(Component.literal("Unknown block"));
                        return 0;
                    }
                    BlockPos pos = new BlockPos(com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "x"),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "y"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "z"));
                    c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), 3);
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.toShortString()), false);
                    return 1;
                }))))));
    }

    /** The player's right-click with the main hand on the block at x y z, on its top face or the one named. */
    private void useBlock(String arg) {
        String[] xyz = arg.split(" ");
        BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        net.minecraft.core.Direction face = xyz.length > 3 ? net.minecraft.core.Direction.byName(xyz[3]) : net.minecraft.core.Direction.UP;
        if (face == null) {
            System.out.println("[host] No face " + xyz[3] + "; faces: up, down, north, south, east, west");
            return;
        }
        // The hit point is the block's centre here, where the game's client sends the point on the
        // face that its ray struck.
        var hit = new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(pos), face, pos, false);
        player.connection.handleUseItemOn(net.minecraft.world.InteractionHand.MAIN_HAND, hit);
    }

    /** A key mapping by name: the mod's, or the game's attack, use, movement, jump, sneak and perspective keys. */
    private KeyMapping keyMapping(String name) {
        var o = minecraft.options;
        return Stream.concat(keyMappings.stream(), Stream.of(o.keyAttack, o.keyUse, o.keyUp, o.keyDown, o.keyLeft, o.keyRight, o.keyJump, o.keyShift, o.keyTogglePerspective))
                .filter(k -> k.getName().equals(name)).findFirst().orElse(null);
    }

    // ---- what the player types ----

    public void repl(BufferedReader in) throws IOException {
        System.out.println("[host] Ready: /<command>, tick [n], key <name>, press <key>, release <key>, use <x> <y> <z> [face], "
                + "entities, block <x> <y> <z>, look <x> <y> <z> | look <id>, attack, interact, screen, frame, escape, click <label>, mouse <x> <y> [right], drag <x1> <y1> <x2> <y2>, scroll <x> <y> <amount>, slot <index> [shift], type <text>, join <name>, as <name> <line>, quit");
        drawFrames = true;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                handle(line);
            } catch (RuntimeException e) {
                System.out.println("[host] Error: " + e);
            }
            reportScreen();
        }
    }

    private void handle(String line) {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1].strip() : "";
        if (line.startsWith("/")) {
            try {
                String root = line.substring(1).split(" ", 2)[0];
                boolean client = dispatcher.getRoot().getChild(root) == null && clientDispatcher.getRoot().getChild(root) != null;
                (client ? clientDispatcher : dispatcher).execute(line.substring(1), new CommandSourceStack(player, server, 4));
            } catch (CommandSyntaxException e) {
                System.out.println("[chat] " + e.getMessage());
            }
            return;
        }
        switch (parts[0]) {
            case "tick" -> {
                int n = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                for (int i = 0; i < n; i++) tick();
                System.out.println("[host] " + n + " tick(s), game time " + server.overworld().getGameTime());
            }
            case "key", "press", "release" -> {
                if (parts[0].equals("key") && arg.equals("key.backspace")) {
                    // Backspace is no key mapping: the game hands it to the open screen, which hands it to the focused widget.
                    screenKey(org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE);
                    return;
                }
                KeyMapping key = keyMapping(arg);
                if (key == null) {
                    System.out.println("[host] No key mapping " + arg + "; known: "
                            + keyMappings.stream().map(KeyMapping::getName).toList() + " and key.attack, key.use, key.forward, key.back, key.left, key.right, key.jump, key.sneak, key.togglePerspective");
                    return;
                }
                if (parts[0].equals("key")) {
                    key.click();
                    tick();
                    return;
                }
                // A press counts one click and holds the key down across ticks until its release.
                boolean down = parts[0].equals("press");
                if (down && !key.isDown()) key.click();
                key.setDown(down);
                System.out.println("[host] " + arg + (down ? " held" : " released"));
            }
            case "attack", "interact" -> {
                if (minecraft.screen == null) input.printCrosshair(minecraft);
                else System.out.println("[host] The open screen has the mouse: the click goes to it");
                minecraft.mouseHandler.click(parts[0].equals("attack") ? 0 : 1);
                tick();
            }
            case "entities" -> input.printEntities(player);
            case "block" -> input.printBlock(player, arg);
            case "look" -> input.look(minecraft, player, arg);
            case "use" -> useBlock(arg);
            case "join" -> others.join(server, arg);
            case "as" -> others.as(server, dispatcher, arg);
            case "screen" -> printScreen();
            case "frame" -> printFrame();
            case "escape" -> screenKey(org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE);
            case "click" -> {
                AbstractWidget widget = widgets().stream().filter(w -> w.visible && !(w instanceof EditBox)
                        && w.getMessage().getString().equals(arg)).findFirst().orElse(null);
                if (widget == null) System.out.println("[host] No button labelled " + arg);
                else if (!widget.active) System.out.println("[host] Button " + arg + " is disabled");
                else if (widget instanceof AbstractButton button) button.onPress();
                // A widget that is no button (a head screen's tile) is pressed by the mouse at its middle.
                else clickAt(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2, 0);
            }
            case "mouse" -> clickAt(arg);
            case "drag", "scroll" -> moveMouse(parts[0], arg);
            case "slot" -> clickSlot(arg);
            case "type" -> {
                // As the game's keyboard: each character is first a key press that the open screen hears, then the
                // character the focused box takes.
                for (char c : arg.toCharArray()) {
                    EditBox box = widgets().stream().filter(w -> w instanceof EditBox e && e.isFocused())
                            .map(w -> (EditBox) w).findFirst().orElse(null);
                    if (box == null) {
                        System.out.println("[host] No focused text box");
                        break;
                    }
                    minecraft.screen.keyPressed(Character.toUpperCase(c), 0, 0);
                    if (box.isFocused() && widgets().contains(box)) box.insertText(Character.toString(c));
                }
            }
            default -> System.out.println("[host] Unknown input: " + line);
        }
    }

    private List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        if (minecraft.screen != null) {
            for (GuiEventListener child : minecraft.screen.children()) if (child instanceof AbstractWidget w) out.add(w);
        }
        return out;
    }

    private void reportScreen() {
        if (minecraft.screen == shownScreen) return;
        shownScreen = minecraft.screen;
        System.out.println(shownScreen == null ? "[screen] closed"
                : "[screen] " + shownScreen.getClass().getSimpleName() + ": " + shownScreen.getTitle().getString());
    }

    private void printScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            System.out.println("[screen] none");
            GuiGraphics hud = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(new GuiGraphics(minecraft)))
                    .getGuiGraphics();
            for (GuiGraphics.DrawnText text : hud.drawn()) System.out.println("  [hud] " + text.text() + " @ " + text.x() + "," + text.y());
            return;
        }
        System.out.println("[screen] " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        for (AbstractWidget w : widgets()) {
            String kind = w instanceof EditBox e ? "text box \"" + e.getValue() + "\"" + (e.isFocused() ? " (focused)" : "")
                    : "button [" + w.getMessage().getString() + "]" + (w.active ? "" : " (disabled)");
            if (w.visible) System.out.println("  " + kind);
        }
        if (screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> menuScreen) printSlots(menuScreen.getMenu());
        GuiGraphics graphics = new GuiGraphics(minecraft);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.Render.Pre(screen));
        screen.render(graphics, (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos(), 0f);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.Render.Post(screen));
        for (GuiGraphics.DrawnText text : graphics.drawn()) System.out.println("  | " + text.text() + " @ " + text.x() + "," + text.y());
    }

    /** The menu's slots by index with what each holds (a run of empty ones on one line), then the carried stack. */
    private static void printSlots(net.minecraft.world.inventory.AbstractContainerMenu menu) {
        for (int i = 0; i < menu.slots.size(); i++) {
            int from = i;
            while (menu.slots.get(i).getItem().isEmpty() && i + 1 < menu.slots.size() && menu.slots.get(i + 1).getItem().isEmpty()) i++;
            net.minecraft.world.item.ItemStack stack = menu.slots.get(i).getItem();
            System.out.println("  slot " + (from == i ? from : from + "-" + i) + ": " + describe(stack));
        }
        if (!menu.getCarried().isEmpty()) System.out.println("  carried: " + describe(menu.getCarried()));
    }

    private static String describe(net.minecraft.world.item.ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /** {@code slot <index> [shift]}: clicks a slot of the open menu as the click-slot packet does (shift-click: moves the stack across). */
    private void clickSlot(String arg) {
        String[] w = arg.split(" ");
        if (!(minecraft.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> menuScreen)) {
            System.out.println("[host] No menu open");
            return;
        }
        var menu = menuScreen.getMenu();
        int index;
        try {
            index = Integer.parseInt(w[0]);
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= menu.slots.size()) {
            System.out.println("[host] No slot " + w[0] + "; the menu has slots 0-" + (menu.slots.size() - 1) + " (see screen)");
            return;
        }
        boolean shift = w.length > 1 && w[1].equals("shift");
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, index, 0,
                shift ? net.minecraft.world.inventory.ClickType.QUICK_MOVE : net.minecraft.world.inventory.ClickType.PICKUP, minecraft.player);
        System.out.println("[host] Slot " + index + ": " + describe(menu.getSlot(index).getItem()) + "; carried: " + describe(menu.getCarried()));
    }

    /** Moves the mouse to the screen position x y and presses and releases a button there (left, or right). */
    private void clickAt(String arg) {
        String[] xy = arg.split(" ");
        clickAt(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), xy.length > 2 && xy[2].equals("right") ? 1 : 0);
    }

    private void clickAt(double x, double y, int button) {
        minecraft.mouseHandler.moveTo(x, y);
        if (minecraft.screen == null) System.out.println("[host] No screen open");
        else minecraft.mouseHandler.click(button);
    }

    /** {@code drag <x1> <y1> <x2> <y2>}: the left button held across the open screen; {@code scroll <x> <y> <amount>}: the wheel over it. */
    private void moveMouse(String action, String arg) {
        boolean drag = action.equals("drag");
        double[] v;
        try {
            v = Stream.of(arg.split(" ")).mapToDouble(Double::parseDouble).toArray();
        } catch (NumberFormatException e) {
            v = new double[0];
        }
        if (v.length != (drag ? 4 : 3)) System.out.println("[host] Expected " + (drag ? "drag <x1> <y1> <x2> <y2>" : "scroll <x> <y> <amount>") + ", found: " + arg);
        else if (minecraft.screen == null) System.out.println("[host] No screen open");
        else if (drag) minecraft.mouseHandler.drag(v[0], v[1], v[2], v[3]);
        else minecraft.mouseHandler.scroll(v[0], v[1], v[2]);
    }

    // ---- GameTests ----

    /** Every @GameTest method of every @GameTestHolder class on the class path. */
    public List<GameTestCase> gameTests() {
        List<GameTestCase> out = new ArrayList<>();
        for (Class<?> c : classes) {
            if (c.getAnnotation(GameTestHolder.class) == null) continue;
            List<Method> methods = new ArrayList<>(List.of(c.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method m : methods) {
                GameTest gt = m.getAnnotation(GameTest.class);
                if (gt == null) continue;
                // Only timeoutTicks is read from @GameTest: its template, setup ticks, batch,
                // required and attempts settings are not used here, and tests run one at a time
                // rather than in batches.
                out.add(new GameTestCase(c.getSimpleName() + "." + m.getName(), m, gt.timeoutTicks()));
            }
        }
        return out;
    }

    private int testCount;

    /** Runs one GameTest on a fresh empty area of the overworld; null when it passed, else why it failed. */
    public String runGameTest(GameTestCase test) {
        ServerLevel level = server.overworld();
        Set<Entity> before = new HashSet<>(level.getAllEntities());
        BlockPos origin = new BlockPos(1000 + 64 * testCount++, 100, 1000);
        // The area is empty, as the game clears a test's structure box (a saved world keeps an earlier run's blocks),
        // and stands on the ground, as a test structure does: a stone layer right under it.
        for (int x = -1; x <= 16; x++)
            for (int z = -1; z <= 16; z++) {
                for (int y = 0; y < 32; y++)
                    if (!level.getBlockState(origin.offset(x, y, z)).isAir())
                        level.setBlock(origin.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(origin.offset(x, -1, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
            }
        GameTestHelper helper = new GameTestHelper(level, origin);
        try {
            test.method().setAccessible(true);
            test.method().invoke(null, helper);
            for (int t = 0; !helper.isDone() && helper.failure() == null; t++) {
                if (t >= test.timeoutTicks()) return "timed out after " + t + " ticks";
                tick();
                helper.tick();
            }
            return helper.failure();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            return cause instanceof net.minecraft.gametest.framework.GameTestAssertException ? cause.getMessage() : cause.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return e.toString();
        } finally {
            // What the test added goes, but the client's player, which a test's respawn makes anew.
            for (Entity e : level.getAllEntities()) {
                if (before.contains(e) || e == player) continue;
                e.discard();
                if (e instanceof ServerPlayer sp) server.getPlayerList().getPlayers().remove(sp);
            }
        }
    }

    // ---- resources ----

    /** The files under data/ (or assets/) of every folder and mod jar on the class path. */
    static final class ClassPathResources implements ResourceManager {
        private final Map<ResourceLocation, Resource> files = new LinkedHashMap<>();

        private final PackType type;

        ClassPathResources(PackType type) {
            this.type = type;
            String root = type.getDirectory() + "/";
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                Path path = Path.of(entry);
                try {
                    if (Files.isDirectory(path.resolve(root))) {
                        try (Stream<Path> walk = Files.walk(path.resolve(root))) {
                            walk.filter(Files::isRegularFile).forEach(f ->
                                    add(path.relativize(f).toString().replace('\\', '/').substring(root.length()), entry, () -> Files.newInputStream(f)));
                        }
                    } else if (Files.isRegularFile(path) && entry.endsWith(".jar")) {
                        try (ZipFile zip = new ZipFile(path.toFile())) {
                            if (zip.getEntry("META-INF/neoforge.mods.toml") == null) continue;
                            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                                if (e.isDirectory() || !e.getName().startsWith(root)) continue;
                                String name = e.getName();
                                add(name.substring(root.length()), entry, () -> {
                                    ZipFile z = new ZipFile(path.toFile());
                                    return z.getInputStream(z.getEntry(name));
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }

        private void add(String rest, String pack, Resource.IoSupplier<InputStream> open) {
            int slash = rest.indexOf('/');
            if (slash <= 0) return;
            ResourceLocation id = ResourceLocation.tryParse(rest.substring(0, slash) + ":" + rest.substring(slash + 1));
            if (id != null) files.putIfAbsent(id, new Resource(pack, open));
        }

        /** Packs found by the mods: their files win over the class path's. */
        void addPacks(List<net.minecraft.server.packs.repository.Pack> packs) {
            for (net.minecraft.server.packs.repository.Pack pack : packs) {
                net.minecraft.server.packs.PackResources res = pack.open();
                for (String ns : res.getNamespaces(type))
                    res.listResources(type, ns, "", (id, open) -> files.put(id, new Resource(pack.getId(), open::get)));
            }
        }

        @Override
        public Optional<Resource> getResource(ResourceLocation location) {
            return Optional.ofNullable(files.get(location));
        }

        @Override
        public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
            files.forEach((id, res) -> {
                if (id.getPath().startsWith(folder + "/") && filter.test(id)) out.put(id, res);
            });
            return out;
        }
    }
}
