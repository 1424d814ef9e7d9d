package pl.com.galmelix.xml.model3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Flags;
import pl.com.galmelix.xml.document.XmlTextElement;

public class SignedRequest extends Flags {

    static public final String valueName;

    @Override
    public byte[] sign(String salt, String method, String nonce) {
        return buildPayload(salt, strings[0], method, nonce);
    }

    public static SignedRequest parse(Node node, int index) throws XmlException, DOMException, URISyntaxException {
        SignedRequest result = new SignedRequest();
        String[] cache = BaseElement.getStringCache();
        result.setNode(node);
        result.setIndex(index);
        NamedNodeMap attrs = node.getAttributes();
        Node item = attrs.getNamedItem(strings[5]);
        Node parent = item;
        if (cache != null) {
            if (item != null) {
                result.setHeader(new URI(attrs.getNamedItem(strings[3]).getNodeValue()));
            }
            parent = node;
        }
        NodeList elements = parent.getChildNodes();
        for (int i = 0;  i < elements.getLength(); i++) {
            String localName = elements.item(i).getLocalName();
            if (cache != null && localName == null) {
                continue;
            }
            boolean matches = localName.equals(strings[2]);
            if (cache != null) {
                if (matches) {
                    DigestMethod digestMethod = DigestMethod.parse(elements.item(i));
                    result.setChildren(digestMethod);
                }
                matches = elements.item(i).getLocalName().equals(strings[4]);
            }

            if (matches) {
                XmlTextElement element = XmlTextElement.parse(elements.item(i));
                result.setChildren(element);
            }
            if (cache == null) {
                break;
            }
        }

        return result;
    }

    private static String[] $initstrings () {
        String[] buffer = new String[6];
        int count = decodeAll("", '\n', 10, buffer, 0);
        decodeAll("", '\u000b', 80, buffer, count);
        return buffer;
    }

    // The data holds masked chunks; after each chunk one character gives the length of the next one.
    private static int decodeAll(String data, int chunkLength, int key, String[] buffer, int count) {
        int position = -1;
        while (true) {
            position++;
            buffer[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(position);
        }
    }

    private static String decode(String chunk, int key) {
        char[] cb = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 70;
                    break;
            }
            cb[i] = (char) (cb[i] ^ (key ^ mask));
            i++;
        } while (i < cb.length);
        return new String(cb).intern();
    }

    static private final String[] strings;
    static {
        strings = $initstrings();
        valueName = strings[1];
    }

}
