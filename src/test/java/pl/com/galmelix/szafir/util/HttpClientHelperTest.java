package pl.com.galmelix.szafir.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** The updater's two downloads (UpdateManager): the descriptor text and the installer file. */
class HttpClientHelperTest {

    @Test
    void fetchesTheDescriptorAndSavesTheInstaller(@TempDir Path dir) throws Exception {
        byte[] installer = new byte[70000];
        for (int i = 0; i < installer.length; i++) {
            installer[i] = (byte) (i * 31);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/descriptor.xml", ex -> {
            byte[] body = "<descriptor>\n<version>2.1.0</version></descriptor>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/setup.exe", ex -> {
            ex.sendResponseHeaders(200, installer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(installer);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // the reader keeps the lines and ends each with a line feed
            assertEquals("<descriptor>\n<version>2.1.0</version></descriptor>\n",
                    HttpClientHelper.getText(base + "/descriptor.xml", StandardCharsets.UTF_8));

            File file = dir.resolve("SZAFIR_UPDATE").toFile();
            assertEquals(installer.length, HttpClientHelper.save(base + "/setup.exe", file));
            assertArrayEquals(installer, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }

    // a download cut short leaves part of the installer behind; the next download replaces it
    @Test
    void savingReplacesAnEarlierPartialFile(@TempDir Path dir) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/setup.exe", ex -> {
            ex.sendResponseHeaders(200, 3);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[] {1, 2, 3});
            }
        });
        server.start();
        try {
            File file = Files.write(dir.resolve("SZAFIR_UPDATE"), new byte[] {1}).toFile();
            HttpClientHelper.save("http://127.0.0.1:" + server.getAddress().getPort() + "/setup.exe", file);
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
