package pl.com.galmelix.asn1.sequence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.asn1.CertificatePathBuilder;
import pl.com.galmelix.asn1.OidConstants;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeData;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeDataDecoder;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeInfo;
import pl.com.galmelix.asn1.sequence.extension.EnvelopeInfoDecoder;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XmlElement;

public class Envelope implements j {

    private static final String[] strings = decodeStrings();

    private EnvelopeHeader header;
    private byte[] payload;
    private byte[] encoded;
    private d certificate;
    ad sequence;

    public d getCertificate() {
        return certificate;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public Envelope(EnvelopeHeader header, d certificate, byte[] encoded) throws IOException {
        this.header = header;
        this.payload = this.payload;
        this.certificate = certificate;
        this.encoded = encoded;
        this.sequence = new ad();
        this.sequence.a(header);
        this.sequence.a(certificate);
        this.sequence.a(new k(encoded, 0));
    }

    public EnvelopeHeader getHeader() {
        return header;
    }

    @Override
    public ai a_3() {
        return identifier;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        this.a(identifier, ostream);
    }

    @Override
    public void a(ai tagToEncode, OutputStream ostream)
            throws IOException {
        sequence.a(tagToEncode, ostream);
    }

    private static final ai identifier = ad.d;

    public static EnvelopeDecoder getDecoder() {
        return decoder;
    }

    private static final EnvelopeDecoder decoder = new EnvelopeDecoder();

    static ai getIdentifier() {
        return identifier;
    }

    public static void main(String[] args) throws Exception {
        XmlElement[] xmlElements = SequenceWrapper.getElements();
        String[] string = strings;
        byte[] data = DataReader.readFromFile(string[0]);

        Envelope data1 = (Envelope) CertificatePathBuilder.decode(new EnvelopeDecoder(),
                data);

        System.out.println(string[1] + data1.getCertificate().a_4().b());

        System.out.println(data1.getHeader().toString());

        for (int index = 0; index < data1.getHeader().getExtensions().a_4();
             index++) {
            ExtensionEntry store = (ExtensionEntry) data1.getHeader()
                    .getExtensions().a(index);

            boolean isEnvelopeData = store.getOid().equals(new T(OidConstants.ENVELOPE_DATA_OID));

            if (xmlElements != null && isEnvelopeData) {
                j value = store.getValues().a(0);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                value.a(stream);
                DataWriter.writeData(strings[2], stream.toByteArray());

                EnvelopeData extension = (EnvelopeData) org.mozilla.jss.asn1.i.a(new EnvelopeDataDecoder(),
                        stream.toByteArray());

                System.out.println(extension.toString());
            } else if (xmlElements == null ? isEnvelopeData
                    : store.getOid().equals(new T(strings[3]))) {
                j value = store.getValues().a(0);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                value.a(stream);
                DataWriter.writeData(strings[4], stream.toByteArray());

                EnvelopeInfo data11 = (EnvelopeInfo) org.mozilla.jss.asn1.i.a(new EnvelopeInfoDecoder(),
                    stream.toByteArray());

                System.out.println(data11.toString());
            }

            System.out.println(store.getOid().b());

            if (xmlElements == null) {
                break;
            }
        }

    }

    // Strings are stored as length-prefixed chunks in two blobs, each blob with its own key.
    private static String[] decodeStrings() {
        String[] result = new String[5];
        int count = 0;
        String blob = "";
        int length = blob.length();
        int chunkLength = 19;
        int key = 121;
        boolean lastBlob = false;
        int position = -1;
        while (true) {
            position++;
            result[count++] = decodeChunk(blob.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < length) {
                chunkLength = blob.charAt(position);
            } else if (lastBlob) {
                return result;
            } else {
                lastBlob = true;
                blob = "";
                length = blob.length();
                chunkLength = 22;
                key = 28;
                position = -1;
            }
        }
    }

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
