package com.beltatix.zenkai;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import standin.Launcher;

/** Runs every GameTest of the build through the stand-in host, one dynamic test each. */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> gameTests() {
        Launcher host = Launcher.start();
        return host.gameTests().stream().map(test -> DynamicTest.dynamicTest(test.name(), () -> {
            String failure = host.runGameTest(test);
            assertNull(failure, test.name() + ": " + failure);
        }));
    }
}
