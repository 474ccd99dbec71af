package com.beltatix.zenkai;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import net.neoforged.fml.loading.FMLPaths;
import standin.Launcher;

/** Runs every GameTest of the build through the stand-in host, one dynamic test each. */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> gameTests() throws IOException {
        // Each run starts from the default configs, not from what an earlier run saved.
        Path configs = FMLPaths.CONFIGDIR.get();
        if (Files.isDirectory(configs)) try (Stream<Path> files = Files.list(configs)) {
            for (Path f : (Iterable<Path>) files::iterator) if (f.toString().endsWith(".toml")) Files.delete(f);
        }
        Launcher host = Launcher.start();
        return host.gameTests().stream().map(test -> DynamicTest.dynamicTest(test.name(), () -> {
            String failure = host.runGameTest(test);
            assertNull(failure, test.name() + ": " + failure);
        }));
    }
}
