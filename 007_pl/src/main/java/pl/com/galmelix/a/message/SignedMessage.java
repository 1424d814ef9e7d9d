package pl.com.galmelix.a.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.OidConstants;
import pl.com.galmelix.cert.extension.CertExtensions;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn1.d.signed.ValueRecordTemplate;
import pl.com.galmelix.cert.extension.ReceiptDecoder;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class SignedMessage implements ASN1Value {
    private MessageBody body;
    private byte[] rawBytes;
    private byte[] contentBytes;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate;

    SEQUENCE sequence;

    private static final Tag headerTag;

    private static final SignedMessageDecoder decoder;

    private static final String[] strings;

    // Decrypts the string table used by main()
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 82;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0018';
            position = -1;
            key = 119;
            secondPart = true;
        }
        strings = decoded;
        headerTag = SEQUENCE.TAG;
        decoder = new SignedMessageDecoder();
    }

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
        return certificate;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    public SignedMessage(MessageBody body, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate, byte[] content) throws IOException {
        this.body = body;
        this.rawBytes = rawBytes;
        this.certificate = certificate;
        this.contentBytes = content;

        this.sequence = new SEQUENCE();

        sequence.addElement(body);
        sequence.addElement(certificate);
        sequence.addElement(new BIT_STRING(content, 0));
    }

    public MessageBody getBody() {
        return body;
    }

    @Override
    public Tag getTag() {
        return headerTag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(headerTag, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        sequence.encode(tag, ostream);
    }

    public static SignedMessageDecoder getDecoder() {
        return decoder;
    }

    public static void main(String[] args) throws Exception {
        byte[] bytes = DataReader.readFromFile(strings[1]);
        SignedMessage msg = (SignedMessage) ASN1Utils.decode(new SignedMessageDecoder(), bytes);
        System.out.println(strings[0] + msg.getCertificate().getOID().toDottedString());
        System.out.println(msg.getBody().toString());
        for (int index = 0; index < msg.getBody().getPayload().size(); ++index) {
            org.mozilla.jss.pkix.primitive.Attribute extension = (org.mozilla.jss.pkix.primitive.Attribute) msg.getBody().getPayload().elementAt(index);
            if (extension.getType().equals(new OBJECT_IDENTIFIER(OidConstants.CERT_EXTENSIONS_OID))) {
                ASN1Value value = extension.getValues().elementAt(0);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                value.encode(bos);
                DataWriter.writeData(strings[3], bos.toByteArray());
                CertExtensions extensions = (CertExtensions) ASN1Util.decode(new ReceiptDecoder(), bos.toByteArray());
                System.out.println(extensions.toString());
            } else if (extension.getType().equals(new OBJECT_IDENTIFIER(strings[4]))) {
                ASN1Value value = extension.getValues().elementAt(0);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                value.encode(bos);
                DataWriter.writeData(strings[2], bos.toByteArray());
                ValueRecord details = (ValueRecord) ASN1Util.decode(new ValueRecordTemplate(), bos.toByteArray());
                System.out.println(details.toString());
            }
            System.out.println(extension.getType().toDottedString());
        }
    }

    static Tag getHeaderTag() {
        return headerTag;
    }
}
