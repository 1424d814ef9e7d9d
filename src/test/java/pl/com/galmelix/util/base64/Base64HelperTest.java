package pl.com.galmelix.util.base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Base64;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** 018's codec under the name its callers use (LocalStore, KeyCertInfo, PublicProvider, DataWriter). */
class Base64HelperTest {

    @Test
    void encodesAndDecodesDataAndStreamsAsTheProvidersDo() throws Exception {
        // 100001 bytes leaves a remainder of 2 when divided by 3, so the text ends with one
        // padding character. The data is also far larger than the 4096-char read buffer below.
        byte[] data = new byte[100_001];
        new Random(7).nextBytes(data);
        // The JDK encoder is the reference: one line with no breaks, padded.
        String expected = Base64.getEncoder().encodeToString(data);

        assertEquals(expected, Base64Helper.encode(data));
        assertArrayEquals(data, Base64Helper.decode(expected));

        // PublicProvider: binToB64Bytes / b64ToBinBytes
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        Base64Helper.encode(new ByteArrayInputStream(data), text);
        // The stream form must give exactly the same ASCII text as the string form.
        assertEquals(expected, text.toString("US-ASCII"));
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        Base64Helper.decode(new ByteArrayInputStream(text.toByteArray()), back);
        assertArrayEquals(data, back.toByteArray());

        // DataWriter: reads the Base64 text of a stream in chunks
        StringWriter chunks = new StringWriter();
        try (Base64EncodingReader reader = new Base64EncodingReader(new ByteArrayInputStream(data))) {
            char[] buffer = new char[4096];
            // read returns -1 at the end. A return of 0 would also end this loop.
            for (int n; (n = reader.read(buffer)) > 0;) {
                chunks.write(buffer, 0, n);
            }
        }
        assertEquals(expected, chunks.toString());
    }

    @Test
    void rejectsTextThatIsNoBase64() {
        // An asterisk is not in the Base64 alphabet, whether at the end or in the middle of a
        // group.
        assertThrows(IllegalArgumentException.class, () -> Base64Helper.decode("QUJD*"));
        assertThrows(IllegalArgumentException.class, () -> Base64Helper.decode("QU*D"));
        // The cast picks the String overload. null is refused with the same
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Base64Helper.decode((String) null));
    }
}
