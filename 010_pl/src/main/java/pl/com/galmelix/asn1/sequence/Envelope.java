/*
 * Models a three-part ASN.1 SEQUENCE made of a header, an AlgorithmIdentifier and payload bytes
 * carried as a BIT_STRING, and also decodes and inspects such values. The constructor builds the
 * inner SEQUENCE once, and every encode call delegates to it. The element order set there is
 * therefore what gets written, and it must match the template in EnvelopeDecoder. The static main
 * reads a file, decodes it into an Envelope and prints the algorithm OID and the header. It then
 * re-encodes selected header extensions, writes them to files and parses them again with their own
 * decoders. Whether SequenceWrapper.getElements() returns null changes which extensions main
 * handles and how many it visits.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.OidConstants;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeData;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeDataDecoder;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeInfo;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeInfoDecoder;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XmlElement;

public class Envelope implements ASN1Value {

    /**
     * Initialised first among the static fields; main indexes into it at positions 0 to 4.
     */
    private static final String[] strings = decodeStrings();

    private EnvelopeHeader header;
    private byte[] payload;
    private byte[] encoded;
    private AlgorithmIdentifier certificate;
    /**
     * Package-private SEQUENCE that both encode methods write; it is built in the constructor and
     * the shown code does not change it afterwards.
     */
    SEQUENCE sequence;

    public AlgorithmIdentifier getCertificate() {
        return certificate;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public Envelope(EnvelopeHeader header, AlgorithmIdentifier certificate, byte[] encoded) throws IOException {
        this.header = header;
        this.payload = this.payload;
        this.certificate = certificate;
        this.encoded = encoded;
        // The element order header, algorithm, bit string mirrors the order in which
        // EnvelopeDecoder reads them back. A pad count of 0 stores the payload as whole bytes.
        this.sequence = new SEQUENCE();
        this.sequence.addElement(header);
        this.sequence.addElement(certificate);
        this.sequence.addElement(new BIT_STRING(encoded, 0));
    }

    public EnvelopeHeader getHeader() {
        return header;
    }

    @Override
    public Tag getTag() {
        // Returns the universal SEQUENCE tag, since the value is written as a plain SEQUENCE.
        return identifier;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // The one-argument form uses the default SEQUENCE tag, while the two-argument form lets a
        // caller apply an implicit tag instead.
        this.encode(identifier, ostream);
    }

    @Override
    public void encode(Tag tagToEncode, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToEncode, ostream);
    }

    private static final Tag identifier = SEQUENCE.TAG;

    public static EnvelopeDecoder getDecoder() {
        return decoder;
    }

    /**
     * Shared decoder returned by getDecoder. Main builds its own instance instead, which reads the
     * same way because decoding does not alter the decoder's fixed template.
     */
    private static final EnvelopeDecoder decoder = new EnvelopeDecoder();

    static Tag getIdentifier() {
        return identifier;
    }

    public static void main(String[] args) throws Exception {
        // A null result switches main to its alternate handling: only the first extension is
        // visited, and an ENVELOPE_DATA entry is parsed as EnvelopeInfo.
        XmlElement[] xmlElements = SequenceWrapper.getElements();
        String[] string = strings;
        // strings[0] names the input file, and strings[1] labels the OID printed below.
        byte[] data = DataReader.readFromFile(string[0]);

        Envelope data1 = (Envelope) ASN1Utils.decode(new EnvelopeDecoder(),
                data);

        System.out.println(string[1] + data1.getCertificate().getOID().toDottedString());

        System.out.println(data1.getHeader().toString());

        for (int index = 0; index < data1.getHeader().getExtensions().size();
             index++) {
            ExtensionEntry store = (ExtensionEntry) data1.getHeader()
                    .getExtensions().elementAt(index);

            // The OID is built fresh for each entry and compared with equals, so matching depends
            // on the OID value rather than on identity.
            boolean isEnvelopeData = store.getOid().equals(new OBJECT_IDENTIFIER(OidConstants.ENVELOPE_DATA_OID));

            if (xmlElements != null && isEnvelopeData) {
                // The entry's first value is re-encoded and written to the file named by
                // strings[2]. It is then decoded from those same bytes, so the file and the parsed
                // object come from identical input.
                ASN1Value value = store.getValues().a(0);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                value.encode(stream);
                DataWriter.writeData(strings[2], stream.toByteArray());

                EnvelopeData extension = (EnvelopeData) org.mozilla.jss.asn1.ASN1Util.decode(new EnvelopeDataDecoder(),
                        stream.toByteArray());

                System.out.println(extension.toString());
            } else if (xmlElements == null ? isEnvelopeData
                    : store.getOid().equals(new OBJECT_IDENTIFIER(strings[3]))) {
                // Reached when xmlElements is null and the entry is ENVELOPE_DATA, or when
                // xmlElements is set and the OID equals the one parsed from strings[3]. The value
                // goes to the file named by strings[4] and is parsed as EnvelopeInfo.
                ASN1Value value = store.getValues().a(0);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                value.encode(stream);
                DataWriter.writeData(strings[4], stream.toByteArray());

                EnvelopeInfo data11 = (EnvelopeInfo) org.mozilla.jss.asn1.ASN1Util.decode(new EnvelopeInfoDecoder(),
                    stream.toByteArray());

                System.out.println(data11.toString());
            }

            // Printed for every visited entry, whether or not a branch above matched it.
            System.out.println(store.getOid().b());

            if (xmlElements == null) {
                // Without XML elements the loop stops after index 0, so only the first extension
                // is ever examined.
                break;
            }
        }

    }

    // Strings are stored as length-prefixed chunks in two blobs, each blob with its own key.
    private static String[] decodeStrings() {
        // Five slots, one per decoded chunk; count advances once per chunk across both blobs.
        String[] result = new String[5];
        int count = 0;
        String blob = "";
        int length = blob.length();
        // The first chunk's length and key are given directly; each later length comes from the
        // character that follows the previous chunk.
        int chunkLength = 19;
        int key = 121;
        boolean lastBlob = false;
        int position = -1;
        while (true) {
            // Starting position at -1 makes this increment land on 0 for the first chunk. After
            // that, the increment steps over the length character.
            position++;
            result[count++] = decodeChunk(blob.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < length) {
                // The numeric value of this character is the length of the next chunk.
                chunkLength = blob.charAt(position);
            } else if (lastBlob) {
                return result;
            } else {
                // Switching to the second blob resets position, length, chunk length and key;
                // exhausting the second blob returns the table.
                lastBlob = true;
                blob = "";
                length = blob.length();
                chunkLength = 22;
                key = 28;
                position = -1;
            }
        }
    }

    /**
     * Each character is XORed with key ^ mask, with the mask cycling through seven values by index
     * mod 7. For example, with key 121 the character at index 8 uses mask 35, so it is XORed with
     * 121 ^ 35 = 90. The result is interned, so equal strings share one instance.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 90;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
