package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTypeResolverTest {

    @TempDir
    Path dir;

    @Test
    void typeComesFromTheContentAndAFirstPriorityResolverGoesFirst() throws Exception {
        FileTypeResolver resolver = new FileTypeResolver();
        assertEquals(FileTypeResolver.TYPE_PDF, resolver.getFileType(write("a", "%PDF-1.4\n1 0 obj")));
        assertEquals(FileTypeResolver.TYPE_XML, resolver.getFileType(write("b", "<?xml version=\"1.0\"?><a>x</a>")));
        assertEquals(FileTypeResolver.TYPE_TEXT, resolver.getFileType(write("c", "<a>unclosed")));
        assertEquals(FileTypeResolver.TYPE_RTF, resolver.getFileType(write("d", "{\\rtf1 hello}")));

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        File jar = dir.resolve("e").toFile();
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        File zip = dir.resolve("f").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(1);
        }
        assertEquals(FileTypeResolver.TYPE_JAR, resolver.getFileType(jar, true));
        assertEquals(FileTypeResolver.TYPE_ZIP, resolver.getFileType(zip, true));

        resolver.addResolver(new FileKeyProvider() {
            public int getMode() {
                return 0;
            }

            public String getKey(File file) {
                return "form";
            }
        });
        assertEquals("form", resolver.getFileType(zip));
    }

    private File write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content).toFile();
    }
}
