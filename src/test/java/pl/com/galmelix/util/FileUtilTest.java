package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir
    Path dir;

    @Test
    void savedFilesLoadBackAndTheFolderIsListedCopiedAndDeleted() throws Exception {
        File folder = dir.resolve("forms").toFile();
        new File(folder, "sub").mkdirs();
        // The upper-case name checks that getExtension returns the extension in lower case:
        // Form.XML gives xml.
        File form = new File(folder, "Form.XML");
        // The non-ASCII Polish letters check that the charset passed in is used for both writing
        // and reading.
        FileUtil.saveTextFile(form, "<a>zażółć</a>", "UTF-8");
        assertEquals("<a>zażółć</a>", FileUtil.loadTextFile(form, "UTF-8"));
        assertEquals("xml", FileUtil.getExtension(form));

        File copy = new File(folder, "copy.xml");
        FileUtil.copy(form, copy);
        assertTrue(FileUtil.equals(form, copy));
        // Names are sorted so the test does not rely on listing order. With false, the list holds
        // only the two files and leaves out the sub folder.
        String[] names = Arrays.stream(FileUtil.getFiles(folder, false)).map(File::getName).sorted().toArray(String[]::new);
        assertArrayEquals(new String[] { "Form.XML", "copy.xml" }, names);

        FileUtil.delete(folder);
        assertFalse(folder.exists());
    }

    @Test
    void zipArchiveExtractsBackAndAnEntryOutsideTheTargetIsRefused() throws Exception {
        File source = dir.resolve("src").toFile();
        new File(source, "a").mkdirs();
        FileUtil.saveFile(new File(source, "a/b.txt"), "data".getBytes());
        File zip = dir.resolve("out.zip").toFile();
        FileUtil.archiveZip(zip, source);
        // Entry paths are appended to this string below, so it has to end with the separator.
        String target = dir.resolve("x") + File.separator;
        FileUtil.extractZip(zip, target);
        // The archive keeps the source folder's own name, so b.txt comes back under src/a.
        assertEquals("data", FileUtil.loadTextFile(target + "src/a/b.txt"));

        File evil = dir.resolve("evil.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            // An entry whose name starts with ../ would land beside the target folder. Extraction
            // must throw and leave no file there.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
        }
        assertThrows(IOException.class, () -> FileUtil.extractZip(evil, target));
        assertFalse(dir.resolve("evil.txt").toFile().exists());
    }
}
