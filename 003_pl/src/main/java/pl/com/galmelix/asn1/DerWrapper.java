package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;

public class DerWrapper implements ASN1Value {
    public static final String KEY_TYPE;
    public static final String KEY_VALUE;
    public static final String CERT_NAME;
    public static final String DIGEST_NAME;
    public static final String ENCODING_NAME;
    public static final String FILE_NAME;
    public static final String LABEL_NAME;
    private SEQUENCE sequence;
    private OBJECT_IDENTIFIER tag;
    private ANY encoder;
    private static final Tag tagId;
    private static final Registry registry;

    public DerWrapper(OBJECT_IDENTIFIER tag, ANY encoder) {
        super();
        this.sequence = new SEQUENCE();
        this.sequence.addElement(tag);
        if (Footer.getCachedValue() == null) {
            if (encoder != null) {
                this.sequence.addElement(encoder);
            }
            this.tag = tag;
            this.encoder = encoder;
        }
    }

    public OBJECT_IDENTIFIER getDefaultTag() {
        return this.tag;
    }

    public ANY getEncoder() {
        return this.encoder;
    }

    @Override
    public Tag getTag() {
        return tagId;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        this.sequence.encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        this.sequence.encode(implicitTag, ostream);
    }

    public static Registry getRegistry() {
        return registry;
    }

    static Tag getTagId() {
        return tagId;
    }

    static {
        // Builds the string table from the encoded data.
        String[] values = new String[7];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0015';
        int offset = -1;
        outer:
        while (true) {
            int key = 115;
            offset++;
            String chunk = source.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                int index = 0;
                int ready;
                if (charsLength <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (charsLength <= index) {
                            String decoded = new String(chars).intern();
                            switch (stage) {
                                case 0: {
                                    values[count++] = decoded;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        break;
                                    }
                                    KEY_TYPE = values[5];
                                    KEY_VALUE = values[6];
                                    DIGEST_NAME = values[3];
                                    FILE_NAME = values[1];
                                    LABEL_NAME = values[4];
                                    ENCODING_NAME = values[0];
                                    CERT_NAME = values[2];
                                    tagId = SEQUENCE.TAG;
                                    registry = new Registry();
                                    break outer;
                                }
                                default:
                                    values[count++] = decoded;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\u000e';
                                    offset = -1;
                                    break;
                            }
                            key = 105;
                            offset++;
                            chunk = source.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int position = index;
                    while (true) {
                        char current = chars[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 9;
                                break;
                            case 1:
                                mask = 52;
                                break;
                            case 2:
                                mask = 110;
                                break;
                            case 3:
                                mask = 86;
                                break;
                            case 4:
                                mask = 107;
                                break;
                            case 5:
                                mask = 67;
                                break;
                            default:
                                mask = 15;
                                break;
                        }
                        chars[position] = (char) (current ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        position = key;
                    }
                }
            }
        }
    }
}
