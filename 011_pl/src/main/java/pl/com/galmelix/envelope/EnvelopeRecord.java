package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeRecord implements j {
    private ad sequence;

    public static final ai RECORD_TYPE;

    private ay version;
    private IssuerName recipients;
    private Checks encryption;
    private d key;
    private ay algorithm;
    private Attributes2 attributes;
    private ad extras;
    private k payload;
    private ad trailer;

    private static final String[] strings;

    public EnvelopeRecord(ay version,
                          IssuerName recipients, Checks encryption, d key,
                          ay algorithm, Attributes2 attributes, ad extras, k payload,
                          ad trailer) {
        super();
        XmlNodeBase[] nodes = Checks.getNodes();
        this.sequence = new ad();

        sequence = new ad();
        this.version = version;
        sequence.a(version);
        this.recipients = recipients;
        sequence.a(recipients);
        this.encryption = encryption;
        sequence.a(encryption);
        this.key = key;
        sequence.a(key);
        this.algorithm = algorithm;
        sequence.a(algorithm);
        this.attributes = attributes;
        sequence.a(attributes);
        this.extras = extras;
        if (nodes != null) {
            sequence.a(extras);
            if (payload != null) {
                this.payload = payload;
                sequence.a(payload);
            }
            if (trailer != null) {
                this.trailer = trailer;
                sequence.a(trailer);
            }
        } else {
            sequence.a(trailer);
            XmlNodeBase.setStrings(new String[5]);
        }
    }

    public ay getVersion() {
        return version;
    }
    public IssuerName getRecipients() {
        return recipients;
    }
    public Checks getEncryption() {
        return encryption;
    }

    public d getKey() {
        return key;
    }
    public ay getAlgorithm() {
        return algorithm;
    }
    public Attributes2 getAttributes() {
        return attributes;
    }
    public ad getExtras() {
        return extras;
    }
    public k getPayload() {
        return payload;
    }
    public ad getTrailer() {
        return trailer;
    }

    @Override
    public void a(OutputStream os) throws IOException {
        sequence.a(os);
    }

    @Override
    public void a(ai tag, OutputStream os)
            throws IOException {
        sequence.a(tag, os);
    }

    @Override
    public ai a_3() {
        return RECORD_TYPE;
    }

    @Override
    public String toString() {
        XmlNodeBase[] nodes;
        nodes = Checks.getNodes();
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append(strings[2]);
        if (nodes != null && version != null) {
            sb.append(strings[7]);
            sb.append(version);
            sb.append(strings[6]);
        }
        if (nodes != null && recipients != null) {
            sb.append(strings[10]);
            sb.append(recipients);
            sb.append(strings[4]);
        }
        if (nodes != null && encryption != null) {
            sb.append(strings[11]);
            sb.append(encryption);
            sb.append(strings[4]);
        }
        if (nodes != null && key != null) {
            sb.append(strings[12]);
            sb.append(key);
            sb.append(strings[4]);
        }
        if (nodes != null && algorithm != null) {
            sb.append(strings[3]);
            sb.append(algorithm);
            sb.append(strings[4]);
        }
        if (nodes != null && attributes != null) {
            sb.append(strings[8]);
            sb.append(attributes);
            sb.append(strings[4]);
        }
        if (nodes != null && extras != null) {
            sb.append(strings[5]);
            sb.append(extras);
            sb.append(strings[4]);
        }
        if (nodes != null && payload != null) {
            sb.append(strings[1]);
            sb.append(payload);
            sb.append(strings[4]);
        }
        if (trailer != null) {
            sb.append(strings[0]);
            sb.append(trailer);
        }
        sb.append(strings[9]);
        return sb.toString();
    }
    static {
        String[] decoded = new String[13];
        int count = unpack(decoded, "", 11, 124, 0);
        unpack(decoded, "", 14, 60, count);
        strings = decoded;
        RECORD_TYPE = ad.d;
    }

    // Splits a packed string into length-prefixed chunks and decodes each one into the target array
    private static int unpack(String[] target, String packed, int length, int key, int count) {
        int position = 0;
        while (true) {
            target[count++] = decode(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
