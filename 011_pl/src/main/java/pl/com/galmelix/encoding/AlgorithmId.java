/*
 * An ASN.1 CHOICE whose alternatives are context tags 0 to 8, selected by an int kind that also
 * decides which of four value fields holds the payload. The constructor stores the delegate in the
 * field for its kind, and getValue, getTag, encode and toString branch on the same kind values to
 * read it back. Kinds 3 and 5 carry no payload and encode to nothing. The static block fills a
 * string table and the shared ChoiceDecoder. main uses both to decode a certificate extension into
 * these values and re-encode them to files.
 */
package pl.com.galmelix.encoding;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class AlgorithmId implements org.mozilla.jss.asn1.ASN1Value {
    /**
     * Fixed at construction; the KIND constants name its expected values 0 to 8.
     */
    private int kind;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    /**
     * Shared by kinds 0, 1, 2 and 6, which all carry an IA5String; the other three fields each
     * serve one kind.
     */
    private org.mozilla.jss.asn1.IA5String sequenceValue;
    private org.mozilla.jss.pkix.primitive.Name parameters;
    private org.mozilla.jss.asn1.OCTET_STRING digest;
    private org.mozilla.jss.asn1.OBJECT_IDENTIFIER oid;
    /**
     * Shared instance handed out by getDecoder, which main uses to decode a single tagged value.
     */
    private static final ChoiceDecoder decoder;
    /**
     * Indexed by toString for label prefixes and by main for file names and an OID string.
     */
    private static final String[] strings;
    static {
        // Unpacks the string table from two packed blocks, each split into length-prefixed chunks
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0016';
        // Starts at -1 because the loop increments it before each chunk, stepping over the length
        // character that precedes every chunk after the first.
        int position = -1;
        int key = 106;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters, and each character is XORed with key ^
                // mask, so the block's key and the character's index both matter.
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Position now points at the next chunk's length character: with a first chunk length
            // of 22 read from position 0, it becomes 22, and the next pass starts reading at 23.
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Ending the first block resets position, chunk length and key for the second block;
            // ending the second block ends the loop.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0019';
            position = -1;
            key = 40;
            secondBlock = true;
        }
        strings = decoded;
        decoder = new ChoiceDecoder();
    }
    /**
     * The delegate must be the type expected for kind, or the cast throws ClassCastException.
     * Kinds 3 and 5 store nothing.
     */
    public AlgorithmId(int kind, org.mozilla.jss.asn1.ASN1Value delegate) {
        this.kind = kind;
        if (kind == 1 || kind == 2 || kind == 6 || kind == 0) {
            this.sequenceValue = (org.mozilla.jss.asn1.IA5String) delegate;
        } else if (kind == 4) {
            this.parameters = (org.mozilla.jss.pkix.primitive.Name) delegate;
        } else if (kind == 7) {
            this.digest = (org.mozilla.jss.asn1.OCTET_STRING) delegate;
        } else if (kind == 8) {
            this.oid = (org.mozilla.jss.asn1.OBJECT_IDENTIFIER) delegate;
        }
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.kind == 1 || this.kind == 2 || this.kind == 6 || this.kind == 0) {
            builder.append(strings[8]);
            builder.append(this.sequenceValue);
        } else if (this.kind == 4) {
            builder.append(strings[7]);
            try {
                // If getRFC1485 throws InvalidBERException, its message is appended in place of
                // the name, so toString itself never fails on this path.
                builder.append(this.parameters.getRFC1485());
            } catch (InvalidBERException e) {
                builder.append(e.getMessage());
            }
        } else if (this.kind == 7) {
            builder.append(strings[6]);
            builder.append(ByteArrayUtil.toHexString(this.digest.toByteArray()));
        } else if (this.kind == 8) {
            builder.append(strings[5]);
            builder.append(this.oid.toDottedString());
        }
        return builder.toString();
    }
    public int getKind() {
        return this.kind;
    }
    /**
     * Returns null for kinds 3 and 5, and for any kind outside 0 to 8, since no field is set for
     * them.
     */
    public org.mozilla.jss.asn1.ASN1Value getValue() {
        if (this.kind == 1 || this.kind == 2 || this.kind == 6) {
            return this.sequenceValue;
        }
        if (this.kind == 0) {
            return this.sequenceValue;
        }
        if (this.kind == 4) {
            return this.parameters;
        }
        if (this.kind == 7) {
            return this.digest;
        }
        if (this.kind == 8) {
            return this.oid;
        }
        return null;
    }
    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        // The tag number equals the kind, and any kind other than 0 to 7 falls through to tag 8.
        if (this.kind == 0) {
            return org.mozilla.jss.asn1.Tag.get(0L);
        }
        if (this.kind == 1) {
            return org.mozilla.jss.asn1.Tag.get(1L);
        }
        if (this.kind == 2) {
            return org.mozilla.jss.asn1.Tag.get(2L);
        }
        if (this.kind == 3) {
            return org.mozilla.jss.asn1.Tag.get(3L);
        }
        if (this.kind == 4) {
            return org.mozilla.jss.asn1.Tag.get(4L);
        }
        if (this.kind == 5) {
            return org.mozilla.jss.asn1.Tag.get(5L);
        }
        if (this.kind == 6) {
            return org.mozilla.jss.asn1.Tag.get(6L);
        }
        if (this.kind == 7) {
            return org.mozilla.jss.asn1.Tag.get(7L);
        }
        return org.mozilla.jss.asn1.Tag.get(8L);
    }
    @Override
    public void encode(OutputStream out) throws IOException {
        // Kinds 0, 3 and 5 write nothing
        if (this.kind == 0) {
            return;
        }
        if (this.kind == 1) {
            this.sequenceValue.encode(org.mozilla.jss.asn1.Tag.get(1L), out);
            return;
        }
        if (this.kind == 2) {
            this.sequenceValue.encode(org.mozilla.jss.asn1.Tag.get(2L), out);
            return;
        }
        if (this.kind == 3) {
            return;
        }
        if (this.kind == 4) {
            org.mozilla.jss.asn1.EXPLICIT explicit = new org.mozilla.jss.asn1.EXPLICIT(org.mozilla.jss.asn1.Tag.get(4L), this.parameters);
            explicit.encode(out);
            return;
        }
        if (this.kind == 5) {
            return;
        }
        if (this.kind == 6) {
            this.sequenceValue.encode(org.mozilla.jss.asn1.Tag.get(6L), out);
            return;
        }
        if (this.kind == 7) {
            this.digest.encode(org.mozilla.jss.asn1.Tag.get(7L), out);
            return;
        }
        this.oid.encode(org.mozilla.jss.asn1.Tag.get(8L), out);
    }
    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream out) throws IOException {
        // The given tag is ignored: a CHOICE is always written with the tag of its chosen
        // alternative.
        encode(out);
    }
    public static ChoiceDecoder getDecoder() {
        return decoder;
    }
    public static void main(String[] args) throws Exception {
        byte[] certificateBytes = DataReader.readFromFile(AlgorithmId.strings[1]);
        // Decodes the certificate read from the strings[1] file, then looks up the extension whose
        // OID is strings[2].
        org.mozilla.jss.pkix.cert.Extension extension = ((Certificate) org.mozilla.jss.asn1.ASN1Util.decode(Certificate.getTemplate(), certificateBytes)).getInfo()
                .getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(AlgorithmId.strings[2]));
        byte[] extensionBytes = extension.getExtnValue().toByteArray();
        // Writes the raw extnValue bytes out before they are parsed.
        DataWriter.writeData(AlgorithmId.strings[10], extensionBytes);
        // Each element of the decoded body must be an AlgorithmId, or the cast below throws.
        CertificateExtensionsAsn1 extensions = (CertificateExtensionsAsn1) org.mozilla.jss.asn1.ASN1Util.decode(CertificateExtensionsAsn1.getTemplate(), extensionBytes);
        for (int index = 0; index < extensions.getBody().size(); index++) {
            AlgorithmId item = (AlgorithmId) extensions.getBody().elementAt(index);
            // Each element goes to its own file, named strings[0] followed by its index: 0, 1, 2
            // and so on.
            item.encode(new FileOutputStream(AlgorithmId.strings[0] + index));
        }
        extensions.encode(new FileOutputStream(AlgorithmId.strings[4]));
        byte[] encoded = DataReader.readFromFile(AlgorithmId.strings[9]);
        // Round trip for one value: bytes from the strings[9] file are decoded through the shared
        // decoder and re-encoded into the strings[3] file.
        AlgorithmId decoded = (AlgorithmId) org.mozilla.jss.asn1.ASN1Util.decode(getDecoder(), encoded);
        decoded.encode(new FileOutputStream(AlgorithmId.strings[3]));
    }
}
