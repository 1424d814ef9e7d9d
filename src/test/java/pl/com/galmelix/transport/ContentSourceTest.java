package pl.com.galmelix.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/** What the signers read (ContentSource) and where they write (ResponseBuffer). */
class ContentSourceTest {

    @TempDir
    Path dir;

    @Test
    void readsFilesAndMemoryAndDigestsThemAsGivenOrCanonicalized() throws Exception {
        byte[] xml = "<a  b=\"1\"><c/></a>".getBytes(StandardCharsets.UTF_8);
        File file = Files.write(dir.resolve("doc.xml"), xml).toFile();
        ContentSource fromFile = new ContentSource(file.toURI());
        ContentSource inMemory = new ContentSource(xml);

        assertTrue(fromFile.isFile());
        assertEquals("doc.xml", fromFile.getName());
        assertNull(fromFile.getData());
        assertArrayEquals(xml, fromFile.readBytes());
        assertFalse(inMemory.hasUri());
        assertArrayEquals(xml, inMemory.readBytes());

        byte[] plain = MessageDigest.getInstance("SHA-256").digest(xml);
        assertArrayEquals(plain, fromFile.digest(SupportedDigestAlgorithm.SHA256, null));
        byte[] canonical = MessageDigest.getInstance("SHA-256")
                .digest("<a b=\"1\"><c></c></a>".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(canonical, inMemory.digest(SupportedDigestAlgorithm.SHA256,
                CanonicalizationMethods.C14N_OMMIT_COMMENTS));
    }

    @Test
    void writesToTheFileItNamesOrCollectsTheBytes() throws Exception {
        File target = dir.resolve("out.p7s").toFile();
        ResponseBuffer toFile = new ResponseBuffer(target.toURI());
        try (OutputStream out = toFile.getOutputStream()) {
            out.write(new byte[] {1, 2, 3});
        }
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
        assertFalse(toFile.isRemote());

        ResponseBuffer remote = new ResponseBuffer(new URI("http://localhost/store"));
        remote.getOutputStream().write(7);
        assertTrue(remote.isRemote());
        assertArrayEquals(new byte[] {7}, remote.getBytes());

        // a network source is read by DataReader, whose hidden string table stops it when it loads
        assertThrows(Error.class, () -> new ContentSource(new URI("http://localhost:1/doc.xml")).readBytes());

        ResponseBuffer memory = new ResponseBuffer();
        memory.getOutputStream().write(9);
        assertFalse(memory.hasUri());
        assertArrayEquals(new byte[] {9}, memory.getBytes());
    }
}
