/*
 * Reads a cipher choice from an XML element and stores it as one of four numbered states. Only the
 * last state also attaches a key-and-certificate section. A static initializer first rebuilds a
 * seven-entry string table. That table supplies the element names, the public NAME and the error
 * message. parse matches child element names against the table, and encrypt passes one table entry
 * and the caller's text to the inherited readFrom.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;

public class CipherSettings extends AbstractSetting {

    private static final String strings[];
    public static final String NAME;
    
    static {
        // Decodes the string table chunk by chunk, the second part with another key
        String values[] = new String[7];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunk = '\u0017';
        // pos starts at -1 because each pass first steps over a length character; the first
        // chunk's length comes from the initial chunk value instead.
        int pos = -1;
        int key = 12;
        boolean lastPart = false;
        while(true) {
            pos++;
            // A chunk covers pos to pos+chunk-1, and the character right after it holds the next
            // chunk's length.
            char chars[] = data.substring(pos, pos + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles with the index, so index 9 uses the case 2 mask, as index 2
                // does; each char is XORed with key ^ mask.
                switch(i % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 85;
                    break;
                default:
                    mask = 87;
                    break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            } while(i < chars.length);
            values[count++] = new String(chars).intern();
            pos += chunk;
            // If data remains, read the next chunk's length and loop; otherwise the current part
            // is finished.
            if(pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            // After the first part, the loop switches to the second data with key 37 and runs
            // through it; running out of that part breaks the loop.
            lastPart = true;
            data = "";
            length = data.length();
            chunk = '\u0017';
            pos = -1;
            key = 37;
        }
        strings = values;
        NAME = strings[0];
    }
    
    public byte[] encrypt(String drm)
        throws Exception
    {
        return readFrom(strings[5], drm);
    }

    public static CipherSettings parse(Node node)
        throws XmlEngineException {
        CipherSettings settings = new CipherSettings();
        NodeList nodes = node.getChildNodes();
        // only the first recognised element decides the state
        for(int i = 0; i < nodes.getLength(); i++)
        {
            // getLocalName gives null for non-element children such as text, so those are skipped.
            String nodeName = nodes.item(i).getLocalName();
            if(nodeName == null)
                continue;
            if(nodeName.equals(strings[4]))
            {
                settings.setState(0);
                break;
            }
            else
            if(nodes.item(i).getLocalName().equals(strings[3]))
            {
                settings.setState(1);
                break;
            }
            else
            if(nodes.item(i).getLocalName().equals(strings[2]))
            {
                settings.setState(2);
                break;
            }
            else
            if(nodes.item(i).getLocalName().equals(strings[1]))
            {
                // Only state 3 reads a nested section from the matched element.
                settings.setState(3);
                settings.setSection(KeyCertSettings.fromNode(nodes.item(i)));
                break;
            }
        }

        // A state of -1 after the loop means no recognised child element was found, so parsing
        // fails with the table's message.
        if(settings.getState() == -1)
            throw new XmlEngineException(strings[6]);
        else
            return settings;
    }
}
