package com.belsaro.mdc.android;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import server.MdcServer;

/** The stand-in server on a copy of its data folder, for tests that change what the server holds. */
public final class ServerData {

    public final File data;
    public final MdcServer server;

    private ServerData(File data, MdcServer server) {
        this.data = data;
        this.server = server;
    }

    /** Starts the server (as AppStart.startServer does) on a copy of stubs/server/data made in dataDir. */
    public static ServerData start(File dataDir, File storeDir) throws Exception {
        // Tests change the copy, never the shared stub data. Files.copy refuses existing files, so
        // dataDir must not already hold any of them.
        copy(new File("stubs/server/data").toPath(), dataDir.toPath());
        return new ServerData(dataDir, MdcServer.start(443, dataDir, storeDir,
                MdcServer.sslContext(new File("target/android/server/server.p12"), "changeit".toCharArray())));
    }

    /** Adds lines to a table file of the area, as changed now. */
    public void append(String area, String table, String lines) throws Exception {
        File file = new File(data, "tables/" + area + "/" + table + ".txt");
        // APPEND without CREATE throws if the table file does not exist. Each line in lines must
        // carry its own newline.
        Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // the server sends the files changed since the app's last sync; file times may be coarse
        file.setLastModified(System.currentTimeMillis() + 1000);
    }

    /** Changes server.json: the text {@code from} becomes {@code to}. */
    public void setting(String from, String to) throws Exception {
        File file = new File(data, "server.json");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Fails loudly rather than letting a test run on unchanged settings. Every occurrence of
        // from is replaced.
        if (!text.contains(from)) {
            throw new IllegalArgumentException("server.json has no " + from);
        }
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Files.walk returns a directory before its contents, so each directory exists
                // before files are copied into it. The root maps to "to" itself.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
