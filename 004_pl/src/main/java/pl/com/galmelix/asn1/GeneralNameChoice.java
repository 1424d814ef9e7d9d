package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class GeneralNameChoice implements ASN1Value {

    private static final String[] STRINGS;
    private static final GeneralNameDecoder D2_INSTANCE;
    public static final int TAG_OTHER_NAME = 0;
    public static final int TAG_RFC822_NAME = 1;
    public static final int TAG_DNS_NAME = 2;
    public static final int TAG_X400_ADDRESS = 3;
    public static final int TAG_DIRECTORY_NAME = 4;
    public static final int TAG_EDI_PARTY_NAME = 5;
    public static final int TAG_URI = 6;
    public static final int TAG_IP_ADDRESS = 7;
    public static final int TAG_REGISTERED_ID = 8;
    private int tagIndex;
    private IA5String anyValue;
    private Name directoryName;
    private OCTET_STRING ipAddress;
    private OBJECT_IDENTIFIER registeredId;

    static {
        // Decrypts the string table: each blob holds length-prefixed chunks XOR-ed with a per-blob key.
        String[] strings = new String[11];
        int count = 0;
        String[] blobs = { "", "" };
        char[] firstChunkLengths = { '\u0019', '\u000e' };
        int[] keys = { 17, 5 };
        int[] mask = { 51, 17, 30, 30, 94, 25, 48 };
        for (int blob = 0; blob < blobs.length; blob++) {
            String data = blobs[blob];
            int length = data.length();
            char chunkLength = firstChunkLengths[blob];
            int position = -1;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    chars[index] = (char) (chars[index] ^ (keys[blob] ^ mask[index % 7]));
                    index++;
                } while (index < chars.length);
                strings[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= length) {
                    break;
                }
                chunkLength = data.charAt(position);
            }
        }
        STRINGS = strings;
        D2_INSTANCE = new GeneralNameDecoder();
    }

    public GeneralNameChoice(int tagIndex, ASN1Value value) {
        this.tagIndex = tagIndex;
        switch (tagIndex) {
        case TAG_OTHER_NAME:
        case TAG_RFC822_NAME:
        case TAG_DNS_NAME:
        case TAG_URI:
            anyValue = (IA5String) value;
            return;
        case TAG_DIRECTORY_NAME:
            directoryName = (Name) value;
            return;
        case TAG_IP_ADDRESS:
            ipAddress = (OCTET_STRING) value;
            return;
        case TAG_REGISTERED_ID:
            registeredId = (OBJECT_IDENTIFIER) value;
            return;
        default:
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        switch (tagIndex) {
        case TAG_OTHER_NAME:
        case TAG_RFC822_NAME:
        case TAG_DNS_NAME:
        case TAG_URI:
            builder.append(STRINGS[5]);
            builder.append(anyValue);
            break;
        case TAG_DIRECTORY_NAME:
            builder.append(STRINGS[10]);
            try {
                builder.append(NameStrings.rfc2253(directoryName));
            } catch (IllegalArgumentException e) {
                builder.append(e.getMessage());
            }
            break;
        case TAG_IP_ADDRESS:
            builder.append(STRINGS[6]);
            builder.append(ByteArrayUtil.toHexString(ipAddress.toByteArray()));
            break;
        case TAG_REGISTERED_ID:
            builder.append(STRINGS[9]);
            builder.append(registeredId.toDottedString());
            break;
        default:
        }
        return builder.toString();
    }

    public int getTagIndex() {
        return tagIndex;
    }

    public ASN1Value getValue() {
        switch (tagIndex) {
        case TAG_OTHER_NAME:
        case TAG_RFC822_NAME:
        case TAG_DNS_NAME:
        case TAG_URI:
            return anyValue;
        case TAG_DIRECTORY_NAME:
            return directoryName;
        case TAG_IP_ADDRESS:
            return ipAddress;
        case TAG_REGISTERED_ID:
            return registeredId;
        default:
            return null;
        }
    }

    @Override
    public Tag getTag() {
        switch (tagIndex) {
        case TAG_OTHER_NAME:
            return Tag.get(0L);
        case TAG_RFC822_NAME:
            return Tag.get(1L);
        case TAG_DNS_NAME:
            return Tag.get(2L);
        case TAG_X400_ADDRESS:
            return Tag.get(3L);
        case TAG_DIRECTORY_NAME:
            return Tag.get(4L);
        case TAG_EDI_PARTY_NAME:
            return Tag.get(5L);
        case TAG_URI:
            return Tag.get(6L);
        case TAG_IP_ADDRESS:
            return Tag.get(7L);
        default:
            return Tag.get(8L);
        }
    }

    @Override
    public void encode(OutputStream stream) throws IOException {
        switch (tagIndex) {
        case TAG_OTHER_NAME:
        case TAG_X400_ADDRESS:
        case TAG_EDI_PARTY_NAME:
            // these alternatives are not written
            return;
        case TAG_RFC822_NAME:
            anyValue.encode(Tag.get(1L), stream);
            return;
        case TAG_DNS_NAME:
            anyValue.encode(Tag.get(2L), stream);
            return;
        case TAG_DIRECTORY_NAME:
            EXPLICIT explicit = new EXPLICIT(Tag.get(4L), directoryName);
            explicit.encode(stream);
            return;
        case TAG_URI:
            anyValue.encode(Tag.get(6L), stream);
            return;
        case TAG_IP_ADDRESS:
            ipAddress.encode(Tag.get(7L), stream);
            return;
        default:
            registeredId.encode(Tag.get(8L), stream);
        }
    }

    @Override
    public void encode(Tag implicitTag, OutputStream stream) throws IOException {
        encode(stream);
    }

    public static GeneralNameDecoder getPool() {
        return D2_INSTANCE;
    }

    public static void main(String[] args) throws Exception {
        byte[] certificateBytes = DataReader.readFromFile(STRINGS[1]);
        byte[] extensionBytes = ((Certificate) ASN1Util.decode(Certificate.getTemplate(), certificateBytes)).getInfo()
                .getExtension(new OBJECT_IDENTIFIER(STRINGS[4])).getExtnValue().toByteArray();
        DataWriter.writeData(STRINGS[8], extensionBytes);
        CrlTbsSequence sequence = (CrlTbsSequence) ASN1Util.decode(CrlTbsSequence.getDecoder(), extensionBytes);
        int index = 0;
        while (index < sequence.getEntries().size()) {
            GeneralNameChoice entry = (GeneralNameChoice) sequence.getEntries().elementAt(index);
            try {
                entry.encode(new FileOutputStream(STRINGS[3] + index));
                index++;
            } catch (Exception e) {
                throw passThrough(e);
            }
        }
        sequence.encode(new FileOutputStream(STRINGS[7]));
        extensionBytes = DataReader.readFromFile(STRINGS[0]);
        ((GeneralNameChoice) ASN1Util.decode(getPool(), extensionBytes)).encode(new FileOutputStream(STRINGS[2]));
    }

    private static Exception passThrough(Exception e) {
        return e;
    }
}
