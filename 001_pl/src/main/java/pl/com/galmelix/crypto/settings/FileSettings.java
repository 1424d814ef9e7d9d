/*
 * Holds an optional plain value and an optional nested CryptoSettings, reads both from the
 * children of an XML element, and writes them back out as XML bytes. A static initializer rebuilds
 * a four-entry string table, which supplies the root element name, the value element name and the
 * other markup names. parse fills the two fields independently, and encrypt writes the cipher
 * bytes before the value. toProperties exports only the value.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class FileSettings {

    private static final String strings[];
    public static final String ROOT_NAME;
    /**
     * This element name carries the value and is shared by encrypt and parse.
     */
    private static String ATTRIBUTE_NAME;
    /**
     * Both fields stay null until set, and encrypt skips any field that is null.
     */
    private String value;
    private CryptoSettings cipher;
    
    static {
        // Decodes the string table chunk by chunk, the second part with another key
        String values[] = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunk = '\u0014';
        int pos = -1;
        int key = 3;
        boolean lastPart = false;
        while(true) {
            pos++;
            char chars[] = data.substring(pos, pos + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                switch(i % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 43;
                    break;
                default:
                    mask = 21;
                    break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            } while(i < chars.length);
            values[count++] = new String(chars).intern();
            pos += chunk;
            if(pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            lastPart = true;
            data = "";
            length = data.length();
            // The second part starts with its own first-chunk length and uses key 91.
            chunk = '\t';
            pos = -1;
            key = 91;
        }
        strings = values;
        ROOT_NAME = strings[3];
        ATTRIBUTE_NAME = strings[1];
    }

    public FileSettings() {
        cipher = null;
    }

    public CryptoSettings getCipher() {
        return cipher;
    }

    public void setCipher(CryptoSettings cipher) {
        this.cipher = cipher;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    public byte[] encrypt(String text)
        throws Exception
    {
        // The header, the root name and a blank line come first, then the cipher bytes, then the
        // value element, and the output ends with another write of the root name, so the order of
        // these calls shapes the output.
        XmlWriter writer = new XmlWriter("", text);
        writer.writePrefixed(strings[2], true);
        writer.writeIndented(strings[3]);
        writer.writeBlankLine(true);
        if(cipher != null) {
            // The cipher gets an empty first argument and the same text, and its bytes are copied
            // into the output unchanged.
            byte bytes[] = cipher.encrypt("", text);
            writer.writeRawBytes(bytes);
        }
        if(value != null) {
            writer.writePrefixed(ATTRIBUTE_NAME, false);
            // The value is escaped and written between the two writes of ATTRIBUTE_NAME.
            writer.writeEscaped(value);
            writer.writeOpenTag(ATTRIBUTE_NAME);
        }
        writer.writeOpenTag(strings[3]);
        return writer.getOutput();
    }

    public static FileSettings parse(Node headerNode)
        throws XmlEngineException, pl.com.galmelix.xml.XmlException
    {
        FileSettings content = new FileSettings();
        headerNode.getAttributes();
        NodeList nodes = headerNode.getChildNodes();
        // Every child is scanned, so a repeated element overwrites the earlier result, and
        // unrecognised elements are ignored.
        for(int i = 0; i < nodes.getLength(); i++)
        {
            String nodeName = nodes.item(i).getLocalName();
            if(nodeName == null)
                continue;
            if(nodeName.equals(ATTRIBUTE_NAME))
            {
                // Only the first child node of the value element is read.
                Node node = nodes.item(i).getChildNodes().item(0);
                content.setValue(AbstractEnvelopeSealer.getNodeText(node));
                continue;
            }
            if(nodes.item(i).getLocalName().equals(strings[0]))
                content.setCipher(CryptoSettings.parse(nodes.item(i)));
        }

        return content;
    }

    /**
     * Only the value is copied; the cipher is not carried over.
     */
    public CryptoProperties toProperties() {
        CryptoProperties cp = new CryptoProperties();
        cp.setValue(value);
        return cp;
    }

}
