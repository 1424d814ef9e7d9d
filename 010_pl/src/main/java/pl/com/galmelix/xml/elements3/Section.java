/*
 * Builds a Section from a DOM element whose local name matches an entry of its STRINGS table, and
 * throws XmlException otherwise. Recognised children are parsed by Settings2.parse into intro and
 * by ItemList.parseItems into body. SectionList.fromNode calls this for each matching child it
 * finds. STRINGS is decoded in the static initializer with the same chunk scheme as Record, using
 * this class's own keys and mask.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Section extends XmlNodeBase {

    public static final String TAG;
    private Settings2 intro;

    private ItemList body;

    public Settings2 getIntro() {
        return this.intro;
    }

    public void setIntro(Settings2 intro) {
        this.intro = intro;
    }

    public ItemList getBody() {
        return this.body;
    }

    public void setBody(ItemList ari) {
        this.body = ari;
    }
    /**
     * The node and its local name must be non-null, since the name is compared directly. Intro and
     * body stay null when no matching child exists, and a later matching child replaces an earlier
     * one; other children are ignored.
     */
    public static Section fromNode(Node xml) throws Exception {
        if(xml.getLocalName().equals(STRINGS[3])){
            Section section = new Section();

            NodeList n1 = xml.getChildNodes();
            for (int i =0; i<n1.getLength(); i ++){
                String type=null;


            // Nodes with a null local name, such as text, are skipped.
            if(n1.item(i).getLocalName() != null)
                type = n1.item(i).getLocalName();

            if(type != null){
                if(type.equals(STRINGS[0]))
                    section.setIntro(Settings2.parse(n1.item(i)));
                else if(n1.item(i).getLocalName().equals(STRINGS[2]))
                    section.setBody(ItemList.parseItems(n1.item(i)));
            }
        }
        return section;
    }else
        throw new XmlException(STRINGS[4]);
    }

    private static final String[] STRINGS;

    static {
        // Two encoded blocks of length-prefixed chunks, each decoded with its own key
        String[] strings = new String[5];
        // The returned count makes the second block's strings start right after the first block's.
        int count = unpack("", 14, 56, strings, 0);
        unpack("", 20, 36, strings, count);
        STRINGS = strings;
        // TAG is read from the decoded table, so this assignment must follow the unpack calls.
        TAG = STRINGS[1];
    }

    private static int unpack(String data, int chunkLength, int key, String[] strings, int count) {
        int position = -1;
        while (true) {
            position++;
            strings[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(position);
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Values repeat every seven indexes, so index 9 takes case 2 and returns 68.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 113;
            case 1:
                return 63;
            case 2:
                return 68;
            case 3:
                return 124;
            case 4:
                return 75;
            case 5:
                return 72;
            default:
                return 54;
        }
    }

}
