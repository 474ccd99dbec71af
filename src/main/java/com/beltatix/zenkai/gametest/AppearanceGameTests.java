/*
 * Runs game tests that drive the player's appearance along the paths the game uses. A custom hair
 * code is sent as a library packet, worn by loading a client cosmetic and reconciling it, and then
 * removed. Face marks are changed through the server command dispatcher, and a hair pack is
 * written to disk and read back through the pack finder. The tests need a client player joined to
 * the integrated server. They read both the server and client attachments right after each step
 * and expect the change to be visible on both. Each test snapshots the visual data it touches and
 * restores and resyncs it in a finally block, so no appearance carries over to later tests.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibraryPacket;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.race.hair.HairPackSource;
import com.beltatix.zenkai.feature.race.hair.HairStyleDef;
import com.beltatix.zenkai.feature.race.hair.strand.CustomHairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.DmzHairCodec;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.HairPackWriter;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.PacketDistributor;

/** El aspecto que elige el jugador: pelos importados, marcas de cara y packs de peinados. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class AppearanceGameTests {
    private AppearanceGameTests() {}

    /**
     * This is the style that both sides are expected to fall back to once the worn custom hair is
     * removed from the library.
     */
    private static final ResourceLocation CLASSIC = ResourceLocation.fromNamespaceAndPath("zenkai", "classic");

    /** Un pelo de un mechón superior de {@code cubes} cubos. */
    private static CompoundTag hair(String name, int cubes) {
        // The hair is built as a tag with keys "v", "n" and a "T" list holding a single strand. In
        // that strand, "l" takes the caller's cube count and "i" is fixed at 400 for every hair
        // built here.
        CompoundTag hair = new CompoundTag();
        hair.putInt("v", 5);
        hair.putString("n", name);
        ListTag top = new ListTag();
        CompoundTag t = new CompoundTag();
        t.putInt("i", 400);
        t.putInt("l", cubes);
        top.add(t);
        hair.put("T", top);
        return hair;
    }

    private static ServerPlayer serverPlayer(GameTestHelper helper) {
        // Looks up the server-side player by the UUID of the client's local player. This only
        // works with a client player present. PlayerList.getPlayer gives null when no server
        // player has that UUID.
        return helper.getLevel().getServer().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
    }

    /** Importar un código desde el cliente, guardarlo, llevarlo puesto y quitarlo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void customHairImportedWornAndRemoved(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = serverPlayer(helper);
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(sp);
        // The race and the full look are captured before anything changes, because the finally
        // block puts both back.
        Race oldRace = stats.getRace();
        CompoundTag oldLook = PlayerVisualAttachment.get(sp).saveFull();
        try {
            // The player is made Saiyan because the reconcile check below is run against
            // Race.SAIYAN.
            stats.setRace(Race.SAIYAN);
            // The resulting string is the code a player would import: a one-strand hair with 3
            // cubes.
            String code = DmzHairCodec.encode(hair("Pincho", 3), 5, false);
            // The assertion right after this expects the server library to already hold exactly
            // one entry named "Mi pelo".
            PacketDistributor.sendToServer(CustomHairLibraryPacket.add("Mi pelo", code));
            PlayerVisualAttachment server = PlayerVisualAttachment.get(sp);
            helper.assertTrue(server.getCustomHairs().size() == 1 && server.getCustomHairs().get(0).name().equals("Mi pelo"),
                    "el servidor guarda el pelo importado: " + server.getCustomHairs());
            // The entry's id is used to look it up on the client and later to remove it. Its
            // styleId is what gets worn.
            CustomHairLibrary.Entry entry = server.getCustomHairs().get(0);
            PlayerVisualAttachment client = PlayerVisualAttachment.get(mc.player);
            helper.assertTrue(client.findCustomHair(entry.id()) != null, "y la biblioteca vuelve al cliente");

            // Ponérselo: el aspecto del cliente con el peinado custom:<id>.
            CompoundTag look = client.save();
            look.putString("hairStyleId", entry.styleId());
            server.loadCosmeticFromClient(look);
            // The test reads a false return from reconcile, together with a non-null active custom
            // hair, as the server keeping the library style.
            helper.assertTrue(!HairCatalog.reconcile(Race.SAIYAN, server) && server.activeCustomHair() != null,
                    "el servidor acepta un pelo de su biblioteca");
            // This pushes the server's visual state to the client, so that the client's
            // activeCustomHair reflects the worn style.
            PlayerLifeCycle.syncVisualToTrackersAndSelf(sp);
            CustomHairLibrary.Entry worn = client.activeCustomHair();
            // A non-null model shows that the stored code still decodes into something renderable
            // on the client.
            helper.assertTrue(worn != null && CustomHairCodes.model(worn.code(), null) != null,
                    "el cliente lo ve puesto y tiene modelo: " + client.getHairStyleId() + " " + client.getCustomHairs());

            // The entry being removed is the one currently worn, so both sides are expected to
            // drop back to CLASSIC.
            PacketDistributor.sendToServer(CustomHairLibraryPacket.remove(entry.id()));
            helper.assertTrue(server.getCustomHairs().isEmpty() && CLASSIC.equals(server.getHairStyle()),
                    "quitar el puesto vuelve a classic: " + server.getHairStyleId());
            helper.assertTrue(client.getCustomHairs().isEmpty() && CLASSIC.equals(client.getHairStyle()),
                    "y el cliente lo sabe: " + client.getHairStyleId());
        } finally {
            stats.setRace(oldRace);
            // A fresh attachment is loaded from the saveFull snapshot and replaces the live one,
            // instead of patching the live one. syncVisual then sends the restored look out.
            PlayerVisualAttachment restored = new PlayerVisualAttachment();
            restored.load(oldLook);
            sp.setData(ZenkaiDataAttachments.PLAYER_VISUAL.get(), restored);
            PlayerLifeCycle.syncVisual(sp);
        }
        helper.succeed();
    }

    /** /zenkaiface por el dispatcher del servidor: añadir, tope de 3, quitar, y el cliente al día. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void faceMarksByCommand(GameTestHelper helper) {
        ServerPlayer sp = serverPlayer(helper);
        Commands commands = sp.server.getCommands();
        // This snapshot is loaded back in the finally block, so marks added by the commands don't
        // persist.
        CompoundTag oldLook = PlayerVisualAttachment.get(sp).saveFull();
        try {
            // Trace: the list starts empty, then scar_cheek, war_paint and cross_scar fill the cap
            // of 3. forehead_dot is refused, and removing war_paint leaves [scar_cheek,
            // cross_scar] in insertion order.
            for (String line : new String[] {"zenkaiface mark clear", "zenkaiface mark add scar_cheek",
                    "zenkaiface mark add war_paint", "zenkaiface mark add cross_scar",
                    "zenkaiface mark add forehead_dot", "zenkaiface mark remove war_paint"}) {
                // The commands run with the player's own command source, so they are parsed and
                // applied as if the player had typed them.
                commands.performPrefixedCommand(sp.createCommandSourceStack(), line);
            }
            List<ResourceLocation> expected = List.of(ResourceLocation.fromNamespaceAndPath("zenkai", "scar_cheek"),
                    ResourceLocation.fromNamespaceAndPath("zenkai", "cross_scar"));
            // List.equals compares order as well as contents, so the result has to match the trace
            // exactly.
            helper.assertTrue(PlayerVisualAttachment.get(sp).getMarkings().equals(expected),
                    "la cuarta marca no entra y war_paint se quita: " + PlayerVisualAttachment.get(sp).getMarkings());
            // The same list is expected on the client copy without an explicit sync call.
            helper.assertTrue(PlayerVisualAttachment.get(Minecraft.getInstance().player).getMarkings().equals(expected),
                    "el cliente ve las mismas marcas");
        } finally {
            PlayerVisualAttachment restored = new PlayerVisualAttachment();
            restored.load(oldLook);
            sp.setData(ZenkaiDataAttachments.PLAYER_VISUAL.get(), restored);
            PlayerLifeCycle.syncVisual(sp);
        }
        helper.succeed();
    }

    /** Un pack escrito por HairPackWriter en hair_packs/ lo ofrece HairPackSource con sus peinados. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hairPackWrittenAndReadBack(GameTestHelper helper) throws Exception {
        // Two hairs with different cube counts are stored under keys "B" and "S". The set is
        // encoded and then decoded back before it is given to the writer.
        CompoundTag set = new CompoundTag();
        set.put("B", hair("Prueba", 2));
        set.put("S", hair("Prueba", 4));
        // The pack is written under HairPackSource.root() with the folder name "appearance_test".
        // The finally block deletes the folder the report names.
        HairPackWriter.Report rep = HairPackWriter.write(HairPackSource.root(), "appearance_test",
                HairCodes.decode(DmzHairCodec.encode(set, 5, true)), true);
        try {
            helper.assertTrue(HairPackSource.folders().contains(rep.folder()), "la carpeta es un pack");
            List<RepositorySource> sources = new ArrayList<>();
            // The finder handler is called directly with an event that collects sources into a
            // local list, so nothing is registered with the game's pack repository.
            HairPackSource.onAddPackFinders(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add, true));
            List<Pack> packs = new ArrayList<>();
            for (RepositorySource s : sources) s.loadPacks(packs::add);
            // The expected pack id is the folder name prefixed with "zenkai_hair/". The result is
            // null when no source offered it.
            Pack pack = packs.stream().filter(p -> p.getId().equals("zenkai_hair/appearance_test")).findFirst().orElse(null);
            helper.assertTrue(pack != null, "HairPackSource ofrece el pack: " + packs.size());

            Map<ResourceLocation, HairStyleDef> styles = new HashMap<>();
            try (PackResources res = pack.open()) {
            // Each style file path is turned into an id by stripping the directory and the
            // extension. For example, "zenkai_hair_styles/appearance_test.json" gives the path
            // "appearance_test".
            res.listResources(PackType.SERVER_DATA, HairPackWriter.NAMESPACE, "zenkai_hair_styles", (file, io) -> {
                String path = file.getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                        path.substring("zenkai_hair_styles/".length(), path.length() - ".json".length()));
                try (Reader r = new InputStreamReader(io.get(), StandardCharsets.UTF_8)) {
                    // Parse warnings are passed to a no-op consumer, so only a failed parse or a
                    // missing file fails the test.
                    styles.put(id, HairStyleDef.parse(id, JsonParser.parseReader(r).getAsJsonObject(), w -> {}));
                } catch (IOException e) {
                    // The resource callback cannot throw checked exceptions, so read failures are
                    // wrapped and rethrown unchecked.
                    throw new UncheckedIOException(e);
                }
            });
            }
            HairStyleDef base = styles.get(ResourceLocation.fromNamespaceAndPath("zenkai_hair", "appearance_test"));
            HairStyleDef ssj = styles.get(ResourceLocation.fromNamespaceAndPath("zenkai_hair", "appearance_test_ssj"));
            // Only the base style is expected to be selectable. The "_ssj" one is expected to be a
            // non-selectable variant.
            helper.assertTrue(base != null && ssj != null && base.selectable() && !ssj.selectable(),
                    "base elegible y variante SSJ: " + styles.keySet());
            helper.assertTrue(base.styleForForm(ResourceLocation.fromNamespaceAndPath("zenkai", "ssj1")).equals(ssj.id()),
                    "en SSJ la base pasa a su variante");
            List<ResourceLocation> geo = new ArrayList<>();
            // The pack is opened a second time to list client-side geometry under geo/hair, since
            // the first handle is already closed.
            try (PackResources res = pack.open()) {
                res.listResources(PackType.CLIENT_RESOURCES, HairPackWriter.NAMESPACE, "geo/hair", (file, io) -> geo.add(file));
            }
            // The model each style definition points at has to be one of the geometry files in the
            // same pack.
            helper.assertTrue(geo.contains(base.model()) && geo.contains(ssj.model()), "los modelos van en el pack: " + geo);
        } finally {
            try (Stream<Path> walk = Files.walk(rep.folder())) {
                // Paths are deleted in reverse-sorted order so that files go before the folders
                // that hold them. Files.delete fails on a directory that is not empty.
                for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        helper.succeed();
    }
}
