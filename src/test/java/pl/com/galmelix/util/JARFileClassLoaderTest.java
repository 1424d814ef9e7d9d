package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JARFileClassLoaderTest {

    @Test
    void aClassListedBeforeItsSuperclassIsDefinedOnTheRetry(@TempDir Path dir) throws Exception {
        Path p = Files.createDirectories(dir.resolve("p"));
        Files.writeString(p.resolve("Base.java"), "package p; public class Base {}");
        Files.writeString(p.resolve("Sub.java"), "package p; public class Sub extends Base {}");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
                p.resolve("Base.java").toString(), p.resolve("Sub.java").toString());
        File jar = dir.resolve("lib.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Sub is written before Base, so the first attempt to define Sub finds no superclass
            // yet. The loader has to define Sub again once Base exists.
            for (String name : new String[] { "Sub", "Base" }) {
                out.putNextEntry(new JarEntry("p/" + name + ".class"));
                out.write(Files.readAllBytes(p.resolve(name + ".class")));
            }
        }

        JARFileClassLoader loader = new JARFileClassLoader();
        loader.loadLibraries(dir.toFile());
        // Each name is listed once, with Base first, even though the jar holds Sub first.
        assertArrayEquals(new String[] { "p.Base", "p.Sub" }, loader.getClassNameArray());
        // Passing false keeps Sub from being initialized, so only its link to Base is checked.
        assertEquals("p.Base", Class.forName("p.Sub", false, loader).getSuperclass().getName());
    }
}
