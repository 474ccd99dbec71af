// Stand-in of Minecraft 1.21.1: the files of one pack.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

public interface PackResources extends AutoCloseable {
    /** A file at the pack's root, such as pack.mcmeta, or null. */
    @Nullable Resource.IoSupplier<InputStream> getRootResource(String... path);

    Set<String> getNamespaces(PackType type);

    /** Every file of {@code namespace} under {@code path}, by id. */
    void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, Resource.IoSupplier<InputStream>> output);

    PackLocationInfo location();

    default String packId() { return location().id(); }

    /** The stand-in's packs hold no open files. */
    @Override default void close() {}
}
