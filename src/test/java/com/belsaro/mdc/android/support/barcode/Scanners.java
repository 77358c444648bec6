package com.belsaro.mdc.android.support.barcode;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import host.AppStart;
import server.MdcServer;

/** What the barcode tests share: the stand-in server with a reader setting, the main screen back in front. */
final class Scanners {

    private Scanners() {
    }

    /** The stand-in server on a copy of its data whose area's configtable also holds param = value. */
    static MdcServer startServer(File root, String param, String value) throws Exception {
        Path source = Paths.get("stubs/server/data");
        Path data = root.toPath().resolve("data");
        // Walk lists a directory before its contents, and copying a directory makes only an empty
        // one, so each folder exists before its files land. The first path, source itself, maps
        // onto data, which must not exist yet.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()));
            }
        }
        // APPEND without CREATE, so the file must come with the copied data.
        Files.write(data.resolve("tables/sample_area/configtable.txt"),
                ("V=" + param + "|?|" + value + "\n").getBytes(UTF_8), StandardOpenOption.APPEND);
        return MdcServer.start(443, data.toFile(), root.toPath().resolve("store").toFile(),
                MdcServer.sslContext(new File("target/android/server/server.p12"), "changeit".toCharArray()));
    }

    /** The main screen comes back to the front, as when the sign-in form closes: paused, then resumed. */
    static void backToFront(Activity main) {
        // Pause first, as the real lifecycle does, then idle so work posted by the resume finishes
        // before the caller looks.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        AppStart.idle();
    }
}
