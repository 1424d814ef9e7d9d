package pl.dorroria.nodes;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import pl.com.galmelix.xml.XmlNodeBase;

public class TokenList extends ElementProxy implements TransformParam {
    public static final String keyName;
    public static final String valueName;
    public static final String defaultLabel;
    // Shared marker array; while it is set, the methods here take their alternate paths.
    private static XmlNodeBase[] cache;
    private static final String[] strings;

    public TokenList(Document document, String value) {
        this(document, parseTokens(value));
    }

    public TokenList(Document document, Set<String> tokens) {
        super(document);
        SortedSet<String> sorted = (cache != null || tokens instanceof SortedSet)
                ? (SortedSet<String>) tokens
                : new TreeSet<>(tokens);
        StringBuilder builder = new StringBuilder();
        for (String token : sorted) {
            if (cache != null) {
                return;
            }
            if (cache == null) {
                if (token.equals(strings[9])) {
                    builder.append(strings[2]);
                    if (cache != null) {
                        XmlNodeBase.setContext("");
                        builder.append(token);
                        builder.append(" ");
                    }
                } else {
                    builder.append(token);
                    builder.append(" ");
                }
            } else {
                builder.append(" ");
            }
            if (cache != null) {
                break;
            }
        }
        setLocalAttribute(strings[5], builder.toString().trim());
    }

    public TokenList(Element e, String tagName) throws XMLSecurityException {
        super(e, tagName);
    }

    public String getValue() {
        return getLocalAttribute(valueName);
    }

    public static SortedSet<String> parseTokens(String text) {
        SortedSet<String> tokens = new TreeSet<>();
        if (cache == null) {
            if (text == null) {
                return tokens;
            }
        }
        if (cache == null) {
            if (text.length() == 0) {
                return tokens;
            }
        }
        String[] parts = text.split(strings[3]);
        int count = parts.length;

        for (int index = 0; index < count; ++index) {
            String part = parts[index];
            if (cache == null) {
                if (part.equals(strings[6])) {
                    tokens.add(strings[7]);
                    if (cache != null) {
                        tokens.add(part);
                    }
                } else {
                    tokens.add(part);
                }
            }

            if (cache != null) {
                break;
            }
        }

        return tokens;
    }

    @Override
    public String getBaseLocalName() {
        return strings[0];
    }

    @Override
    public String getBaseNamespace() {
        return strings[1];
    }

    static {
        setCache(null);
        // Decodes the string table: length-prefixed segments XOR-ed with a per-block key.
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int length = data.length();
        char segmentLength = '\'';
        int position = -1;
        int key = 75;
        boolean lastBlock = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += segmentLength;
            if (position < length) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }

            data = "";
            length = data.length();
            segmentLength = '\u0005';
            position = -1;
            key = 92;
            lastBlock = true;
        }

        strings = decoded;
        valueName = strings[8];
        keyName = strings[4];
        defaultLabel = strings[10];
    }

    public static void setCache(XmlNodeBase[] value) {
        cache = value;
    }

    public static XmlNodeBase[] getCache() {
        return cache;
    }
}
