package pl.com.galmelix.smime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class Pkcs7ContainerTest {

    /**
     * These bytes only need to survive base64 and come back byte for byte.
     */
    private static final byte[] SIGNATURE = { 0x30, (byte) 0x82, 0x01, 0x02, 0x03 };

    @Test
    void splitsSignedMessageIntoSignedEntityContentAndSignature() throws Exception {
        // The signed entity is exactly the first part's headers and body, including a folded
        // Content-Disposition line; these bytes are what the hash covers.
        String signedEntity = "Content-Type: text/plain; name=\"note.txt\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment;\r\n filename=\"note.txt\"\r\n"
                + "\r\n"
                + Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.US_ASCII));
        // A preamble comes before the first boundary and the header is folded onto a second line,
        // so finding boundary b1 means skipping the one and unfolding the other.
        String message = "MIME-Version: 1.0\r\n"
                + "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\";\r\n"
                + " micalg=sha-256; boundary=\"b1\"\r\n"
                + "\r\n"
                + "preamble\r\n"
                + "--b1\r\n" + signedEntity + "\r\n"
                + "--b1\r\n"
                + "Content-Type: application/pkcs7-signature; name=smime.p7s\r\n"
                + "Content-Transfer-Encoding: base64\r\n"
                + "\r\n"
                + Base64.getMimeEncoder().encodeToString(SIGNATURE) + "\r\n"
                + "--b1--\r\n";

        // ISO-8859-1 maps each char to one byte, so the part boundaries keep their offsets.
        Pkcs7Container container = new Pkcs7Container(message.getBytes(StandardCharsets.ISO_8859_1));

        // The CRLF before the next --b1 belongs to the boundary, not to the signed entity.
        assertArrayEquals(signedEntity.getBytes(StandardCharsets.ISO_8859_1), container.getHashedData());
        // The exported data is the part's body after base64 decoding.
        assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), container.getExportedData());
        assertArrayEquals(SIGNATURE, container.getSignature());
        assertEquals("note.txt", container.getContentName());
    }

    @Test
    void refusesMessageWithoutBoundaryOrSignaturePart() {
        // This message has no multipart boundary at all.
        assertThrows(MissingDataException.class, () -> new Pkcs7Container(
                "Content-Type: text/plain\r\n\r\nhello".getBytes(StandardCharsets.ISO_8859_1)));
        // This one has a boundary but only one part, so there is no signature part.
        assertThrows(MissingDataException.class, () -> new Pkcs7Container(
                "Content-Type: multipart/signed; boundary=x\r\n\r\n--x\r\n\r\nhello\r\n--x--\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1)));
    }
}
