package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.xml.XmlNodeBase;

public class PayloadEnvelope
    implements ASN1Value
{
    private ENUMERATED algorithm;
    private OBJECT_IDENTIFIER parameters;
    private AlgorithmIdentifier digest;
    private BIT_STRING key;
    private SEQUENCE encoder;
    public static final Tag tag;
    
    public ENUMERATED getAlgorithm() {
        return this.algorithm;
    }
    
    public OBJECT_IDENTIFIER getParameters() {
        return this.parameters;
    }
    
    public AlgorithmIdentifier getDigest() {
        return this.digest;
    }
    
    public BIT_STRING getKey() {
        return this.key;
    }
    
    @Override
    public void encode(final OutputStream outputStream) throws IOException {
        this.encoder.encode(outputStream);
    }
    
    @Override
    public void encode(final Tag encodingTag, final OutputStream outputStream) throws IOException {
        this.encoder.encode(encodingTag, outputStream);
    }
    
    @Override
    public Tag getTag() {
        return PayloadEnvelope.tag;
    }
    
    public PayloadEnvelope(final ENUMERATED algorithm, final OBJECT_IDENTIFIER parameters, final AlgorithmIdentifier digest, final BIT_STRING key) {
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        this.encoder = new SEQUENCE();
        this.algorithm = algorithm;
        this.parameters = parameters;
        this.digest = digest;
        this.key = key;
        (this.encoder = new SEQUENCE()).addElement(algorithm);
        if (nodes != null) {
            if (parameters != null) {
                this.encoder.addElement(parameters);
            }
            this.encoder.addElement(digest);
            this.encoder.addElement(key);
        }
    }
    
    @Override
    public String toString() {
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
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
                                    tag = SEQUENCE.TAG;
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
