package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.XmlNodeBase;

public class Bundle
    implements ASN1Value
{
    public static final Tag tag;
    private SEQUENCE encoder;
    private SEQUENCE header;
    private HeaderRecord body;
    private PayloadEnvelope payload;
    
    @Override
    public Tag getTag() {
        return Bundle.tag;
    }
    
    public SEQUENCE getEncoder() {
        return this.encoder;
    }
    
    public SEQUENCE getHeader() {
        return this.header;
    }
    
    public HeaderRecord getBody() {
        return this.body;
    }
    
    public PayloadEnvelope getPayload() {
        return this.payload;
    }
    
    public Bundle(final SEQUENCE header, final HeaderRecord body, final PayloadEnvelope payload) {
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        this.encoder = new SEQUENCE();
        this.encoder = new SEQUENCE();
        this.header = header;
        if (nodes != null) {
            if (header != null) {
                this.encoder.addElement(header);
            }
            this.body = body;
        }
        if (nodes != null) {
            if (this.body != null) {
                this.encoder.addElement(new Tag(0L), body);
            }
            this.payload = payload;
        }
        if (nodes != null) {
            if (this.payload == null) {
                return;
            }
        }
        this.encoder.addElement(new Tag(1L), payload);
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
    public String toString() {
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName());
        sb.append(Bundle.strings[4]);
        if (nodes != null) {
            if (this.header != null) {
                sb.append(Bundle.strings[2]);
                sb.append(this.header);
                sb.append(Bundle.strings[6]);
            }
        }
        if (nodes != null) {
            if (this.body != null) {
                sb.append(Bundle.strings[5]);
                sb.append(this.body);
                sb.append(Bundle.strings[3]);
            }
        }
        if (this.payload != null) {
            sb.append(Bundle.strings[1]);
            sb.append(this.payload);
        }
        sb.append(Bundle.strings[0]);
        return sb.toString();
    }
    
    private static final String[] strings;
    
    // Decodes the XOR-encoded string table in length-prefixed chunks
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer: while (true) {
            int xorKey = 35;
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
                                    chunkLength = '\u0012';
                                    offset = -1;
                                    break;
                            }
                            xorKey = 93;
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
                                mask = 64;
                                break;
                            case 1:
                                mask = 27;
                                break;
                            case 2:
                                mask = 68;
                                break;
                            case 3:
                                mask = 107;
                                break;
                            case 4:
                                mask = 60;
                                break;
                            case 5:
                                mask = 57;
                                break;
                            default:
                                mask = 49;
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
