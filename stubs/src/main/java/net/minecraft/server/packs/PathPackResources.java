// Stand-in of Minecraft 1.21.1: a pack that is a folder on disk.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override public PackLocationInfo location() { return location; }

    @Override
    @Nullable
    public Resource.IoSupplier<InputStream> getRootResource(String... path) {
        Path file = root;
        for (String p : path) file = file.resolve(p);
        Path f = file;
        return Files.isRegularFile(f) ? () -> Files.newInputStream(f) : null;
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> out = new TreeSet<>();
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            // Every subfolder name is kept as a namespace as it is. Minecraft's PathPackResources
            // checks each name with ResourceLocation.isValidNamespace, and logs and skips any name
            // that is not valid.
            s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, Resource.IoSupplier<InputStream>> output) {
        Path nsDir = root.resolve(type.getDirectory()).resolve(namespace);
        Path dir = nsDir.resolve(path);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.filter(Files::isRegularFile).sorted().forEach(f -> {
                ResourceLocation id = ResourceLocation.tryBuild(namespace, nsDir.relativize(f).toString().replace('\\', '/'));
                if (id != null) output.accept(id, () -> Files.newInputStream(f));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens a folder as a pack. */
    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path content;

        public PathResourcesSupplier(Path content) { this.content = content; }

        @Override public PackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, content); }
    }
}
