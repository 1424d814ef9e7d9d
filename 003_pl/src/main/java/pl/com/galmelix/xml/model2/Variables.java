/*
 * Builds a string-keyed map from the child elements of one XML node. parse checks the node's local
 * name against an entry of a string table, then reads a key and value through ElementParser for
 * each child whose local name matches another entry, and stores them in a fresh map that replaces
 * the instance's map. The table is filled once in the static initializer, before parse can use it.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Variables extends XmlNodeHolder {
    public static final String VALUE;
    /**
     * Default map until parse or setValues replaces it; the getter hands out this same object.
     */
    private HashMap<String, String> values = new HashMap();
    private static final String[] STRINGS;

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '.';
        int salt = 13;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask depends on the character index modulo 7, so the pattern repeats every
                // seven characters, and it is combined with the current pass's salt.
                switch (j % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            // Move past the chunk; the length of the next chunk is stored as a character right
            // after it.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second pass starts with a new chunk length and salt, and lastPart ends the loop
            // once it is done.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0011';
            pos = -1;
            salt = 80;
            lastPart = true;
        }
        STRINGS = strings;
        // VALUE exposes the third decoded entry.
        VALUE = STRINGS[2];
    }

    public HashMap<String, String> getValues() {
        return this.values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }

    public static Variables parse(Node n) throws Exception {
        // If getHolders returns non-null, the loop returns the still-empty Variables at the first
        // child.
        XmlNodeHolder[] vars = ElementParser.getHolders();
        if(n.getLocalName().equals(STRINGS[3])) {
            Variables variables = new Variables();
            HashMap values = new HashMap();
            NodeList childNodes = n.getChildNodes();

            for(int i = 0; i < childNodes.getLength(); ++i) {
                try{
                    if(vars != null) return variables;
                    String localName = childNodes.item(i).getLocalName();
                    if(vars == null) {
                        // Non-element nodes such as text yield a null local name, so they are
                        // skipped before equals is called.
                        if(localName == null) continue;
                        if(!localName.equals(STRINGS[1])) continue;
                    }
                }catch(Exception exception){
                    throw wrapException(exception);
                }
                ElementParser entry = ElementParser.fromNode(childNodes.item(i));
                // A later child with the same key overwrites the earlier value.
                values.put(entry.getKey(), entry.getValue());
            }

            variables.setValues(values);
            return variables;
        } else {
            // Any other element name is rejected with an XmlException.
            throw new XmlException(STRINGS[0]);
        }
    }

    private static Exception wrapException(Exception exception) {
        return (exception);
    }
}
