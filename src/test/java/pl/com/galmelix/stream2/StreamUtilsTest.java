package pl.com.galmelix.stream2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StreamUtilsTest {

    // data longer than one 1024-byte chunk is copied whole, to a temporary file and into memory
    @Test
    void copiesEveryChunk() throws Exception {
        // 3000 bytes is two full 1024-byte chunks plus 952; the different last byte catches a
        // final chunk that is dropped or cut short.
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 'x');
        data[2999] = 'y';
        File temp = StreamUtils.writeTempFile("stream", ".bin", new ByteArrayInputStream(data));
        assertArrayEquals(data, Files.readAllBytes(temp.toPath()));
        assertArrayEquals(data, StreamUtils.readBytes(new ByteArrayInputStream(data)));
    }
}
