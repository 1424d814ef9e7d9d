package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.content.Encoder;

public class SingleSource extends XmlNodeHolder {
    private final static String[] strings;

    private Encoder source;

    public Encoder getSource() {
        return source;
    }

    public void setSource(Encoder source) {
        this.source = source;
    }

    public byte[] encode(String prefix, String encoding) {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writePrefixed(strings[0], this.active);
        if (this.source != null) {
            writer.writeRawBytes(this.source.encode(prefix + "", encoding));
        }
        writer.writeOpenTag(strings[1]);
        return writer.getOutput();
    }

    public static final String ROOT_TAG;

    // decodes the string table from a length-prefixed blob
    static {
        String[] obfStrings = new String[2];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u000b';
        int pos = -1;
        while (true) {
            pos++;
            char[] buf = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                buf[i] = (char) (buf[i] ^ (29 ^ (i % 7 == 0 ? (char) 100 : (i % 7 == 1 ? (char) 87 : (i % 7 == 2 ? (char) 119 : (i % 7 == 3 ? (char) 69 : (i % 7 == 4 ? (char) 5 : (i % 7 == 5 ? (char) 106 : (char) 107))))))));
                i++;
            } while (i < buf.length);
            String s1 = new String(buf).intern();
            obfStrings[count++] = s1;
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        strings = obfStrings;
        ROOT_TAG = strings[1];
    }

}
