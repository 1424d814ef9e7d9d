package pl.com.galmelix.xml.config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;

public class LicenseConfig extends SignerBase {

    public static String licenseName;

    private static final String[] strings;

    static {
        strings = decodeAll("", "", "", "");
        licenseName = decode("");
    }

    private static String[] decodeAll(String... s) {
        final String[] strings = s;
        for (int i = 0, lim = strings.length; i < lim; i++)
            strings[i] = decode(strings[i]);
        return strings;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // a single character gets an extra XOR step
        if (chars.length == 1)
            chars[0] ^= 0x72;
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public byte[] encrypt(String payload, String id) {

        return encode(licenseName, payload, id);
    }

    public static LicenseConfig parse(Node root) throws Exception {

        LicenseConfig config = new LicenseConfig();

        config.setNode(root);
        NodeList nodes = root.getChildNodes();
        // only the first recognised child is read
        for (int x=0; x < nodes.getLength(); x++) {
            if (nodes.item(x).getLocalName() != null) {
                if (nodes.item(x).getLocalName().equals(strings[3])) {
                    config.setEncryptor(ResourceElement.parseResource(nodes.item(x)));
                    break;
                }
                else if (nodes.item(x).getLocalName().equals(strings[2])) {
                    config.setSigner(BinaryResource.fromNode(nodes.item(x)));
                    break;
                }
            }
        }
        if (nodes.getLength() == 0) {
            throw new Exception(strings[0] + licenseName
                    + strings[1]);
        }
        return config;
    }


}
