package pl.com.galmelix.a.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.asn1.cert2.TaggedValue;
import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.asn1.cert2.TypePair;

public class MessageBody implements ASN1Value {
    public static final Tag tag;

    private INTEGER version;
    private TbsCertificate issuer;
    private TaggedValue extensions;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate;
    private INTEGER serial;
    private TypePair validity;
    private SEQUENCE payload;
    private BIT_STRING content;
    private SEQUENCE trailer;

    private SEQUENCE children = new SEQUENCE();

    private static final String[] strings;

    // Decrypts the string table used by toString()
    static {
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 108;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 127;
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
            chunkLength = '\u0002';
            position = -1;
            key = 66;
            secondPart = true;
        }
        strings = decoded;
        tag = SEQUENCE.TAG;
    }

    public MessageBody(INTEGER version, TbsCertificate issuer, TaggedValue extensions, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate, INTEGER serial, TypePair validity, SEQUENCE payload, BIT_STRING content, SEQUENCE trailer) {
        this.children = new SEQUENCE();

        this.version = version;
        this.children.addElement(version);
        this.issuer = issuer;
        this.children.addElement(issuer);
        this.extensions = extensions;
        this.children.addElement(extensions);

        this.certificate = certificate;
        this.children.addElement(certificate);

        this.serial = serial;
        this.children.addElement(serial);
        this.validity = validity;
        this.children.addElement(validity);
        this.payload = payload;
        this.children.addElement(payload);
        if (content != null) {
            this.content = content;
            this.children.addElement(content);
        }
        if (trailer != null) {
            this.trailer = trailer;
            this.children.addElement(trailer);
        }
    }

    public INTEGER getVersion() {
        return version;
    }

    public TbsCertificate getIssuer() {
        return issuer;
    }

    public TaggedValue getExtensions() {
        return extensions;
    }

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
        return certificate;
    }

    public INTEGER getSerial() {
        return serial;
    }

    public TypePair getValidity() {
        return validity;
    }

    public SEQUENCE getPayload() {
        return payload;
    }

    public BIT_STRING getContent() {
        return content;
    }

    public SEQUENCE getTrailer() {
        return trailer;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        children.encode(ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        children.encode(tag, ostream);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[3]);
        if (version != null) {
            sb.append(strings[2]).append(version).append(strings[7]);
        }
        if (issuer != null) {
            sb.append(strings[0]).append(issuer).append(strings[11]);
        }
        if (extensions != null) {
            sb.append(strings[6]).append(extensions).append(strings[11]);
        }
        if (certificate != null) {
            sb.append(strings[12]).append(certificate).append(strings[11]);
        }
        if (serial != null) {
            sb.append(strings[4]).append(serial).append(strings[11]);
        }
        if (validity != null) {
            sb.append(strings[9]).append(validity).append(strings[11]);
        }
        if (payload != null) {
            sb.append(strings[10]).append(payload).append(strings[11]);
        }
        if (content != null) {
            sb.append(strings[8]).append(content).append(strings[11]);
        }
        if (trailer != null)
            sb.append(strings[1]).append(trailer);
        sb.append(strings[5]);
        return sb.toString();
    }
}
