package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.xml.XmlElement;

public class EnvelopeHeader implements j {

    private static final String[] strings = decodeStrings();

    public static final ai identifier = ad.d;

    private ad sequence;

    private ay version;
    private IssuerIdentity serialNumber;
    private SequenceWrapper issuer;
    private d subject;
    private ay validity;
    private SequencePair publicKey;
    private ad extensions;
    private k signature;
    private ad attributes;

    public ay getVersion() {
        return version;
    }

    public IssuerIdentity getSerialNumber() {
        return serialNumber;
    }

    public SequenceWrapper getIssuer() {
        return issuer;
    }

    public d getSubject() {
        return subject;
    }

    public ay getValidity() {
        return validity;
    }

    public SequencePair getPublicKey() {
        return publicKey;
    }

    public ad getExtensions() {
        return extensions;
    }

    public k getSignature() {
        return signature;
    }

    public ad getAttributes() {
        return attributes;
    }

    public EnvelopeHeader(ay version,
                          IssuerIdentity serialNumber,
                          SequenceWrapper issuer,
                          d subject,
                          ay validity,
                          SequencePair publicKey,
                          ad extensions,
                          k signature,
                          ad attributes) {

        XmlElement[] xmlElements = SequenceWrapper.getElements();

        this.sequence = new ad();
        this.sequence = new ad();

        this.version = version;
        this.sequence.a(version);

        this.serialNumber = serialNumber;
        this.sequence.a(serialNumber);

        this.issuer = issuer;
        this.sequence.a(issuer);

        this.subject = subject;
        this.sequence.a(subject);

        this.validity = validity;
        this.sequence.a(validity);

        this.publicKey = publicKey;
        this.sequence.a(publicKey);

        this.extensions = extensions;

        if (xmlElements != null) {
            this.sequence.a(extensions);

            if (signature != null) {
                this.signature = signature;
                this.sequence.a(signature);
            }

            if (attributes != null) {
                this.attributes = attributes;
                this.sequence.a(attributes);
            }
        } else {
            this.sequence.a(attributes);
        }

        if (xmlElements == null) {
            XmlElement.setValues(new String[5]);
        }
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        sequence.a(ostream);
    }

    @Override
    public void a(ai tagToEncode, OutputStream ostream)
            throws IOException {
        sequence.a(tagToEncode, ostream);
    }

    @Override
    public ai a_3() {
        return identifier;
    }

    @Override
    public String toString() {
        XmlElement[] xmlElements = SequenceWrapper.getElements();

        StringBuilder result = new StringBuilder();
        result.append(strings[3]);

        if (xmlElements != null) {
            if (this.version != null) {
                result.append(strings[11]).append(this.version).append(strings[9]);
            }

            if (this.serialNumber != null) {
                result.append(strings[4]).append(this.serialNumber).append(strings[5]);
            }

            if (this.issuer != null) {
                result.append(strings[12]).append(this.issuer).append(strings[5]);
            }

            if (this.subject != null) {
                result.append(strings[2]).append(this.subject).append(strings[5]);
            }

            if (this.validity != null) {
                result.append(strings[8]).append(this.validity).append(strings[5]);
            }

            if (this.publicKey != null) {
                result.append(strings[6]).append(this.publicKey).append(strings[5]);
            }

            if (this.extensions != null) {
                result.append(strings[10]).append(this.extensions).append(strings[5]);
            }

            if (this.signature != null) {
                result.append(strings[7]).append(this.signature).append(strings[5]);
            }
        }

        if (this.attributes != null) {
            result.append(strings[1]).append(this.attributes);
        }

        result.append(strings[0]);
        return result.toString();

    }

    // Strings are stored as length-prefixed chunks in two blobs, each blob with its own key.
    private static String[] decodeStrings() {
        String[] result = new String[13];
        int count = 0;
        String blob = "";
        int length = blob.length();
        int chunkLength = 2;
        int key = 50;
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
                chunkLength = 8;
                key = 15;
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
                    mask = 126;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
