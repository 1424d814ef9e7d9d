package pl.com.galmelix.xml.config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;

public class ActivationConfig extends SignerBase {

    private static final String[] strings;

    public static String activationName;

    static {
        strings = decodeAll("", "", "", "");
        activationName = decode("");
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
            chars[0] ^= 0x4c;
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public byte[] encrypt(String payload, String id) {

        return encode(activationName, payload, id);
    }

    public static ActivationConfig parse(Node root) throws Exception {

        ActivationConfig config = new ActivationConfig();

        config.setNode(root);
        NodeList nodes = root.getChildNodes();
        // only the first recognised child is read
        for (int x=0; x < nodes.getLength(); x++) {
            if (nodes.item(x).getLocalName() != null) {
                if (nodes.item(x).getLocalName().equals(strings[3])) {
                    config.setEncryptor(ResourceElement.parseResource(nodes.item(x)));
                    break;
                }
                else if (nodes.item(x).getLocalName().equals(strings[0])) {
                    config.setSigner(BinaryResource.fromNode(nodes.item(x)));
                    break;
                }
            }
        }
        if (nodes.getLength() == 0) {
            throw new Exception(strings[1] + activationName
                    + strings[2]);
        }
        return config;
    }



}
