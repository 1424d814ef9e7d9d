/*
 * Guesses the signature format of a document from its leading bytes. A ten-character text prefix
 * is matched against decoded marker strings, and ZIP archives are judged by their entry names.
 * Other input is walked as a DER/BER structure until an object identifier selects the type. The
 * static block fills the markers table once at class load, and detectFromStream reads it by fixed
 * index. The URI, byte-array and file entry points each open a stream, hand it to detectFromStream
 * and close it themselves, and XAdES_BES is returned whenever no rule matches or detection throws.
 */
package pl.com.galmelix.crypto.library;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.mime.StreamProbe;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;

public class SignatureDetector {
    /**
     * Strings decoded at class load and read by index in detectFromStream: index 10 is a charset
     * name, index 6 starts the diagnostic message, and the rest are text prefixes, ZIP entry name
     * fragments and object identifier strings.
     */
    private static final String[] markers;

    static {
        // Decodes the obfuscated string table, stored as two parts with
        // different keys.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk has this fixed length; each later chunk's length is the character stored
        // just after the previous chunk.
        char chunkLength = '\u0015';
        int position = -1;
        int key = 8;
        boolean lastPart = false;
        while (true) {
            // Starting at -1 lets this one increment step over the length character before every
            // chunk, while the first chunk still begins at offset 0.
            position++;
            char[] chars = data.substring(position, position + chunkLength)
                    .toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with key ^ mask, where the mask cycles through seven
                // constants by index within the chunk, so index 7 reuses the mask of index 0.
                switch (index % 7) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 28;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // When data remains, the character at position gives the next chunk's length and the
            // loop continues.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop runs over two parts in turn; only after the second part is used up does it
            // stop.
            if (lastPart) {
                break;
            }
            // Switches to the second part, which has its own key, and resets the length and
            // position the same way as for the first part.
            data = "";
            dataLength = data.length();
            chunkLength = '\u0015';
            position = -1;
            key = 62;
            lastPart = true;
        }
        markers = decoded;
    }

    public static SignatureType detectFromStream(InputStream inputStream) {

        try {
            BufferedInputStream in = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[0x1000];
            // The mark limit of 5000 covers the 4096-byte read, so both later reset calls can
            // rewind to the start of the stream.
            in.mark(0x1388);
            // A single read may return fewer than 4096 bytes, and the unread tail of the buffer
            // stays zero.
            in.read(buffer, 0, 0x1000);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            // Trimming strips the zero padding as well as whitespace, because trim removes every
            // character up to U+0020.
            String s = new String(buffer, markers[10]).trim();
            // Input under ten characters after trimming makes substring throw. The message is
            // printed and the exception rethrown, and the outer catch then turns it into the
            // XAdES_BES fallback.
            try {
                s = s.substring(0, 10);
            } catch (IndexOutOfBoundsException e) {
                System.out.println(markers[6] + s + "");
                throw e;
            }
            if (s.toLowerCase().contains(markers[13])
                    || s.toLowerCase().contains(markers[12])) {
                return SignatureType.XAdES_BES;
            }

            // A matching prefix sends the whole stream, rewound to its start, through
            // ZipInputStream, and entry names decide between the two ASiC variants.
            if (s.startsWith(markers[17])) {

                in.reset();
                ZipInputStream zipStream = null;
                try {
                    zipStream = new ZipInputStream(in);

                    for (ZipEntry entry = zipStream.getNextEntry(); entry != null; entry = zipStream
                            .getNextEntry()) {

                        String name = entry.getName();
                        if (name.contains(markers[3])
                                && name.contains(markers[4])
                                && name.contains(markers[7])) {
                            return SignatureType.ASICS_XADES_BES;
                        } else if (name.contains(markers[5])
                                && name.contains(markers[8])
                                && name.contains(markers[2])) {
                            return SignatureType.ASICS_CADES_BES;
                        }
                    }
                } finally {
                    if (zipStream != null) {
                        zipStream.close();
                    }
                }

                // If no entry name matches either set of fragments, the archive is reported as
                // XAdES_BES.
                return SignatureType.XAdES_BES;
            }

            if (s.startsWith(markers[14])) {
                return SignatureType.PAdES;
            }

            // The probe gets the in-memory copy of the first block, and in is rewound on the next
            // step before the ASN.1 walk.
            if (StreamProbe.isSmime(byteStream)) {
                return SignatureType.SMIME;
            }

            in.reset();
            // spróbuj odczytac jako DER/BER
            try {
                org.mozilla.jss.asn1.ASN1Header t = new org.mozilla.jss.asn1.ASN1Header(in);
                if (t.getTag().equals(SEQUENCE.TAG)) {
                    // Each read below follows a header of the expected tag. Any tag mismatch
                    // leaves the nested ifs and falls through to the XAdES_BES fallback.
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) org.mozilla.jss.asn1.ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), in);
                    if (oid.equals(new OBJECT_IDENTIFIER(markers[9]))) {
                        t = new org.mozilla.jss.asn1.ASN1Header(in);
                        // The next element must carry the tag built from number 0 before its inner
                        // SEQUENCE is read.
                        if (t.getTag().equals(new Tag(0L))) {
                            t = new org.mozilla.jss.asn1.ASN1Header(in);
                            if (t.getTag().equals(SEQUENCE.TAG)) {
                                // The result is discarded and the walk continues with the next
                                // header.
                                org.mozilla.jss.asn1.ASN1Util.a(INTEGER.getTemplate(), in);
                                t = new org.mozilla.jss.asn1.ASN1Header(in);
                                if (t.getTag().equals(SET.TAG)) {
                                    t = new org.mozilla.jss.asn1.ASN1Header(in);
                                    if (t.getTag().equals(SEQUENCE.TAG)) {
                                        org.mozilla.jss.asn1.ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), in);
                                        t = new org.mozilla.jss.asn1.ASN1Header(in);
                                        // this element is optional; skip it when present
                                        if (t.getTag().equals(org.mozilla.jss.asn1.NULL.TAG)) {
                                            t = new org.mozilla.jss.asn1.ASN1Header(in);
                                        }
                                        if (t.getTag().equals(SEQUENCE.TAG)) {
                                            oid = (OBJECT_IDENTIFIER) org.mozilla.jss.asn1.ASN1Util
                                                    .a(OBJECT_IDENTIFIER.getTemplate(), in);
                                            // Five identifier strings from markers are compared in
                                            // turn; an identifier that matches none of them falls
                                            // through to the fallback.
                                            if (oid
                                                    .equals(new OBJECT_IDENTIFIER(
                                                            markers[16]))) {
                                                return SignatureType.ELS;
                                            } else if (oid
                                                    .equals(new OBJECT_IDENTIFIER(
                                                            markers[0]))) {
                                                return SignatureType.ELD;
                                            } else if (oid
                                                    .equals(new OBJECT_IDENTIFIER(
                                                            markers[1]))) {
                                                return SignatureType.ELN;
                                            } else if (oid
                                                    .equals(new OBJECT_IDENTIFIER(
                                                            markers[11]))) {
                                                return SignatureType.PKCS7;
                                            } else if (oid
                                                    .equals(new OBJECT_IDENTIFIER(
                                                            markers[15]))) {
                                                return SignatureType.TIMESTAMP_P7;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (Exception xe) {
                // Failures in the ASN.1 walk, such as a truncated stream or a cast of an
                // unexpected value, are only printed, and detection still ends with XAdES_BES.
                xe.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // jednak nie umiemy rozpoznac formatu... preferujemy pliki XAdES BES

        return SignatureType.XAdES_BES;
    }

    /**
     * Every exception, from opening the stream or from detection, is rewrapped as
     * TransportException with code 1300 and only the original message. An IOException from close
     * in finally still propagates as declared.
     */
    public static SignatureType detectFromUri(URI documentUri)
            throws TransportException, IOException {

        InputStream signatureStream = null;
        try {
            signatureStream = DataReader.openStream(documentUri);
            SignatureType type = detectFromStream(signatureStream);
            return type;
        } catch (Exception ioe) {
            throw new TransportException(ioe.getMessage(), 1300);
        } finally {
            if (signatureStream != null) {
                signatureStream.close();
            }
        }
    }

    /**
     * A null array makes the ByteArrayInputStream constructor throw before bais is assigned, so
     * the finally block has nothing to close.
     */
    public static SignatureType detectFromBytes(byte[] passedBytes)
            throws IOException {

        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(passedBytes);
            SignatureType type = detectFromStream(bais);
            return type;
        } finally {
            if (bais != null) {
                bais.close();
            }
        }
    }

    /**
     * A missing or unreadable file raises FileNotFoundException from the constructor, which passes
     * out as the declared IOException; once the stream is opened, finally always closes it.
     */
    public static SignatureType detectFromFile(File passedFile)
            throws IOException {

        InputStream it = null;
        try {
            it = new FileInputStream(passedFile);
            SignatureType type = detectFromStream(it);
            return type;
        } finally {
            if (it != null) {
                it.close();
            }
        }
    }
}
