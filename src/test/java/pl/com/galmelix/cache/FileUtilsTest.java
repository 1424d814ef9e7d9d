package pl.com.galmelix.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.util.GzipUtil;

/** 018's file helpers (listing through SimpleFileFilter), and 025's GzipUtil on 039's FileUtil. */
class FileUtilsTest {

    @Test
    void writesReadsListsCopiesAndComparesFiles(@TempDir Path dir) throws Exception {
        File text = dir.resolve("a.txt").toFile();
        FileUtils.writeString(text, "zażółć", "UTF-8");
        // readString takes no charset, so this passes only if it reads back the UTF-8 just
        // written.
        assertEquals("zażółć", FileUtils.readString(text));
        Files.writeString(dir.resolve(".hidden"), "x");
        Files.createDirectory(dir.resolve("sub"));

        // Without hidden entries only a.txt is listed; .hidden and the sub folder are left out.
        assertEquals(Arrays.asList(text), Arrays.asList(FileUtils.listFiles(dir.toFile(), false)));
        assertEquals("sub", FileUtils.listDirectories(dir.toFile(), false)[0].getName());
        // With hidden entries there are three: a.txt, .hidden and sub.
        assertEquals(3, FileUtils.listEntries(dir.toFile(), true).length);

        File copy = dir.resolve("sub/b.txt").toFile();
        FileUtils.copy(text, copy);
        assertTrue(FileUtils.contentEquals(text, copy));
        assertEquals(FileUtils.checksum(text), FileUtils.checksum(copy));
        // After this write the copy differs, so contentEquals must turn false.
        FileUtils.writeString(copy, "other");
        assertFalse(FileUtils.contentEquals(text, copy));

        byte[] data = FileUtils.readBytes(text);
        assertArrayEquals(data, GzipUtil.decompress(GzipUtil.compress(data)));
    }
}
