// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

import org.jetbrains.annotations.Nullable;

public class Pack {
    public enum Position { TOP, BOTTOM }

    /** Opens a pack's files. */
    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }

    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selectionConfig;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.selectionConfig = selectionConfig;
    }

    /** The pack, or null when it has no pack.mcmeta. */
    @Nullable
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig config) {
        // This only checks that pack.mcmeta exists and ignores the pack type. Minecraft also reads
        // the file's pack metadata, and gives null when that metadata can't be read.
        return resources.openPrimary(location).getRootResource("pack.mcmeta") == null ? null : new Pack(location, resources, config);
    }

    public String getId() { return location.id(); }
    public PackLocationInfo location() { return location; }
    public PackResources open() { return resources.openPrimary(location); }
}
