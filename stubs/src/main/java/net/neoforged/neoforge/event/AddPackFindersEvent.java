// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired once per pack type; mods add built-in packs found in their own files. */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    /** A pack a mod offered: where it lies in the mod's files and whether it is always on. */
    public record FoundPack(ResourceLocation location, PackType type, Component title, PackSource source, boolean alwaysActive, Pack.Position position) {}

    private final PackType packType;
    private final List<FoundPack> found = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    /** As the host's pack loading makes it: every source added is handed to {@code sources} too. */
    public AddPackFindersEvent(PackType packType, java.util.function.Consumer<net.minecraft.server.packs.repository.RepositorySource> sources, boolean trusted) {
        this(packType);
        this.sink = sources;
    }

    public PackType getPackType() { return packType; }

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component title, PackSource source,
            boolean alwaysActive, Pack.Position position) {
        if (packType == this.packType) found.add(new FoundPack(packLocation, packType, title, source, alwaysActive, position));
    }

    private final List<net.minecraft.server.packs.repository.RepositorySource> sources = new ArrayList<>();

    private java.util.function.Consumer<net.minecraft.server.packs.repository.RepositorySource> sink = s -> {};

    public void addRepositorySource(net.minecraft.server.packs.repository.RepositorySource source) {
        sources.add(source);
        sink.accept(source);
    }

    /** The packs the added sources offer now. */
    public List<Pack> sourcePacks() {
        List<Pack> out = new ArrayList<>();
        for (net.minecraft.server.packs.repository.RepositorySource s : sources) s.loadPacks(out::add);
        return out;
    }
}
