package pl.com.galmelix.xml.element4;

import java.net.URI;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class BaseRequest extends NodeBase {
    public static final String ELEMENT;
    protected UriItem header = null;
    protected Body body = null;
    protected URI uri = null;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public UriItem getHeader() {
        return header;
    }

    public void setHeader(UriItem header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public byte[] serialize(String prefix, String ns, String encoding) {
        XmlWriter writer = new XmlWriter(ns, encoding);
        writer.writeIndented(prefix + strings[1]);
        if (uri != null) {
            writer.writeAttribute(strings[2], uri.toASCIIString());
        }
        writer.writeBlankLine(valid);
        writer.writeRawBytes(header.serialize(prefix, String.valueOf(ns), encoding));
        writer.writeRawBytes(body.toBytes(prefix, String.valueOf(ns), encoding));
        writer.writeOpenTag(prefix + strings[0]);
        return writer.getOutput();
    }

    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0006';
        int position = -1;
        int stageKey = 98;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (stageKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
        ELEMENT = strings[0];
    }
}
