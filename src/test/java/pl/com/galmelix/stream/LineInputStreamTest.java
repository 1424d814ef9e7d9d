package pl.com.galmelix.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LineInputStreamTest {

    // lines end at CRLF or LF; the end of the data ends the last line
    @Test
    void readsWholeLines() {
        LineInputStream in = new LineInputStream("ab\r\ncd\nef".getBytes());
        assertEquals("ab", in.readLine());
        assertEquals("cd", in.readLine());
        assertEquals("ef", in.readLine());
        // After the last line, null marks the end rather than an empty string.
        assertNull(in.readLine());
    }
}
