package pl.com.galmelix.xml.model.parser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.elements.AbstractMessage;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.UriResource;

public class ConfigParser extends AbstractMessage {

    public byte[] fetchBytes(String user, String serial) {
        return sign(key, user, serial);
    }

    public static String key;
    private static final String[] strings;
    // Decodes the string table, stored as two blocks of length-prefixed chunks
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0015';
        int offset = -1;
        int xorKey = 63;
        boolean lastBlock = false;
        while (true) 
        {
            char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                case 0:
                    mask = 67;
                    break;

                case 1:
                    mask = 8;
                    break;

                case 2:
                    mask = 86;
                    break;

                case 3:
                    mask = 115;
                    break;

                case 4:
                    mask = 83;
                    break;

                case 5:
                    mask = 46;
                    break;

                default:
                    mask = 66;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (xorKey ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0003';
            offset = -1;
            xorKey = 99;
            lastBlock = true;
        }
        strings = decoded;
        key = strings[0];
    }

    public static ConfigParser parse(Node root) throws Exception {
        ConfigParser parser = new ConfigParser();
        XmlElement elements[] = ParserContext.getRegistry();
        parser.setNode(root);
        NodeList children = root.getChildNodes();
        for (int index = 0; index < children.getLength(); index++)
        {
            // Without a registry no child element is read
            if (elements == null)
                break;
            String name = children.item(index).getLocalName();
            if (name == null)
                continue;
            // Reading stops at the first recognized child element
            if (name.equals(strings[3]))
            {
                UriResource info = UriResource.fromNode(children.item(index));
                parser.setCertificateInfo(info);
                break;
            }
            if (name.equals(strings[4]))
            {
                AttachmentElement signature = AttachmentElement.fromNode(children.item(index));
                parser.setSignatureInfo(signature);
                break;
            }
        }
        if (children.getLength() == 0)
            throw new Exception((new StringBuilder(strings[1])).append(key).append(strings[2]).toString());
        return parser;
    }
}
