package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Attributes2 extends XmlNodeHolder {
    public static final String VALUE;
    private HashMap<String, String> entries = new HashMap();
    private static final String[] STRINGS;

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '$';
        int salt = 117;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            pos = -1;
            salt = 111;
            lastPart = true;
        }
        STRINGS = strings;
        VALUE = STRINGS[3];
    }

    public HashMap<String, String> getEntries() {
        return this.entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static Attributes2 parse(Node n) throws Exception {
        Attributes2 attrs = new Attributes2();
        XmlNodeHolder[] vars = ElementParser.getHolders();
        if(n.getLocalName().equals(STRINGS[2])) {
            HashMap entries = new HashMap();
            NodeList childNodes = n.getChildNodes();

            for(int i = 0; i < childNodes.getLength(); ++i) {
                try{
                    if(vars != null) return attrs;
                    String localName = childNodes.item(i).getLocalName();
                    if(vars == null) {
                        if(localName == null) continue;
                        if(!localName.equals(STRINGS[1])) continue;
                    }
                }catch(Exception exception){
                    throw wrapException(exception);
                }
                ElementParser entry = ElementParser.fromNode(childNodes.item(i));
                entries.put(entry.getKey(), entry.getValue());
            }

            attrs.setEntries(entries);
            return attrs;
        } else {
            throw new XmlException(STRINGS[0]);
        }
    }

    private static Exception wrapException(Exception exception) {
        return (exception);
    }
}
