/*
 * Registers two bundled example packs through the pack finder event, so they show up in the pack
 * selection screens. Both come from the same folder under zenkai_builtin_packs. Their server-data
 * half holds the transformations and is offered as an optional pack. Their client-resources half
 * holds translations and is always active. Both are placed at the top of the list.
 */
package com.beltatix.zenkai.feature.forms;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Fait apparaître les packs d'exemple de transformation intégrés dans le gestionnaire de packs.
 * data = transformations (à activer manuellement), assets = traductions (toujours actives).
 *   extra_transformations
 *   af_saiyan_transformations
 */
@EventBusSubscriber(modid = "zenkai")
public final class BuiltinExamplePacks {

    private static final String BASE = "zenkai_builtin_packs/";

    private BuiltinExamplePacks() {}

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        add(event, "extra_transformations", "Zenkai Example: Extra Transformations");
        add(event, "af_saiyan_transformations", "Zenkai Example: AF Saiyan Transformations");
    }

    private static void add(AddPackFindersEvent event, String folder, String title) {
        // For example, "extra_transformations" resolves to
        // zenkai:zenkai_builtin_packs/extra_transformations, and both pack types use that folder.
        ResourceLocation path = ResourceLocation.fromNamespaceAndPath("zenkai", BASE + folder);
        // The event is handled once per pack type, so each call registers only the matching half.
        // The boolean argument is alwaysActive: false leaves the data pack for the player to
        // enable, and true keeps the translations on.
        if (event.getPackType() == PackType.SERVER_DATA) {
            // Données de transformation.
            event.addPackFinders(path, PackType.SERVER_DATA, Component.literal(title),
                    PackSource.BUILT_IN, false, Pack.Position.TOP);
        } else if (event.getPackType() == PackType.CLIENT_RESOURCES) {
            // The "(lang)" suffix keeps this entry distinguishable from the data pack of the same
            // title.
            event.addPackFinders(path, PackType.CLIENT_RESOURCES, Component.literal(title + " (lang)"),
                    PackSource.BUILT_IN, true, Pack.Position.TOP);
        }
    }
}
