package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.xml.XmlElement;

public class EnvelopeDecoder implements h {

    private aa registry;

    public EnvelopeDecoder() {
        registry = new aa();
        this.registry.a(new AlgorithmTemplate());
        this.registry.a(d.c());
        this.registry.a(k.f());
    }

    @Override
    public boolean a(ai tagToSkip) {
        return Envelope.getIdentifier().equals(tagToSkip);
    }

    @Override
    public j a(InputStream istream) throws InvalidBERException, IOException {
        return this.a(Envelope.getIdentifier(), istream);
    }

    @Override
    public j a(ai tagToDecode, InputStream istream)
            throws InvalidBERException, IOException {
        ad sequence =
                (ad) registry.a(tagToDecode, istream);

        EnvelopeHeader header =
                (EnvelopeHeader) sequence.a(0);

        XmlElement[] xmlElements = SequenceWrapper.getElements();

        k payload =(k)sequence.a(2);

        if (xmlElements != null) {
            if (payload.e() != 0) {
                throw new InvalidBERException(errorMessage);
            }
        }

        byte[] binary = payload.b();

        return new Envelope(header,
            (d) sequence.a(1),
            binary);
    }

    private static final String errorMessage = decodeString("");

    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (27 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
