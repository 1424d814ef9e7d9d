package pl.com.galmelix.ui;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.function.Executable;

/**
 * The kit's and the jar checkers' classes fill their string tables from emptied literals: a job stops
 * when such a class loads. These helpers say where, and make the input jar the checkers are given.
 */
public final class HiddenTable {

    private HiddenTable() {
    }

    /** The job fails while {@code className} initialises, in that class's own static initialiser. */
    public static void assertStopsAt(String className, Executable job) {
        ExceptionInInitializerError error = assertThrows(ExceptionInInitializerError.class, job);
        assertTrue(Arrays.stream(error.getCause().getStackTrace())
                .anyMatch(f -> f.getClassName().equals(className) && f.getMethodName().equals("<clinit>")),
                () -> "stopped elsewhere: " + error.getCause());
    }

    /** An unsigned jar with a manifest and one entry. */
    public static JarFile unsignedJar(Path dir) throws IOException {
        Path path = dir.resolve("unsigned.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(path), manifest)) {
            out.putNextEntry(new JarEntry("a.txt"));
            out.write("hello".getBytes());
        }
        return new JarFile(path.toFile());
    }
}
