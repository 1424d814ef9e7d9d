package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.az;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.xml.XmlNodeBase;

public class PayloadEnvelope
    implements j
{
    private az algorithm;
    private T parameters;
    private d digest;
    private k key;
    private ad encoder;
    public static final ai tag;
    
    public az getAlgorithm() {
        return this.algorithm;
    }
    
    public T getParameters() {
        return this.parameters;
    }
    
    public d getDigest() {
        return this.digest;
    }
    
    public k getKey() {
        return this.key;
    }
    
    @Override
    public void a(final OutputStream outputStream) throws IOException {
        this.encoder.a(outputStream);
    }
    
    @Override
    public void a(final ai encodingTag, final OutputStream outputStream) throws IOException {
        this.encoder.a(encodingTag, outputStream);
    }
    
    @Override
    public ai a_3() {
        return PayloadEnvelope.tag;
    }
    
    public PayloadEnvelope(final az algorithm, final T parameters, final d digest, final k key) {
        final XmlNodeBase[] nodes = Checks.getNodes();
        this.encoder = new ad();
        this.algorithm = algorithm;
        this.parameters = parameters;
        this.digest = digest;
        this.key = key;
        (this.encoder = new ad()).a(algorithm);
        if (nodes != null) {
            if (parameters != null) {
                this.encoder.a(parameters);
            }
            this.encoder.a(digest);
            this.encoder.a(key);
        }
    }
    
    @Override
    public String toString() {
        final XmlNodeBase[] nodes = Checks.getNodes();
        final StringBuilder sb = new StringBuilder();
        sb.append(PayloadEnvelope.strings[1]);
        if (nodes != null) {
            if (this.algorithm != null) {
                sb.append(PayloadEnvelope.strings[5]);
                sb.append(this.algorithm);
                sb.append(PayloadEnvelope.strings[0]);
            }
        }
        if (nodes != null) {
            if (this.parameters != null) {
                sb.append(PayloadEnvelope.strings[4]);
                sb.append(this.parameters);
                sb.append(PayloadEnvelope.strings[3]);
            }
        }
        if (nodes != null) {
            if (this.digest != null) {
                sb.append(PayloadEnvelope.strings[7]);
                sb.append(this.digest);
                sb.append(PayloadEnvelope.strings[3]);
            }
        }
        if (this.key != null) {
            sb.append(PayloadEnvelope.strings[6]);
            sb.append(this.key);
        }
        sb.append(PayloadEnvelope.strings[2]);
        return sb.toString();
    }
    
    private static final String[] strings;
    
    // Decodes the XOR-encoded string table in length-prefixed chunks
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer: while (true) {
            int xorKey = 2;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int currentKey = xorKey;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    tag = ad.d;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\r';
                                    offset = -1;
                                    break;
                            }
                            xorKey = 75;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int stepKey = currentKey;
                    int index = position;
                    while (true) {
                        char original = chars[index];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 12;
                                break;
                            case 1:
                                mask = 98;
                                break;
                            case 2:
                                mask = 7;
                                break;
                            case 3:
                                mask = 55;
                                break;
                            case 4:
                                mask = 46;
                                break;
                            case 5:
                                mask = 14;
                                break;
                            default:
                                mask = 111;
                                break;
                        }
                        chars[index] = (char) (original ^ (stepKey ^ mask));
                        position++;
                        if (currentKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        stepKey = currentKey;
                        index = currentKey;
                    }
                }
            }
        }
    }
}
