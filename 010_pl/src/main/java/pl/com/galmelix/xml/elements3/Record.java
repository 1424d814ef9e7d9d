/*
 * Builds a Record from a DOM element. fromNode checks the element's local name, copies two
 * optional attributes into title and description, and hands recognised child elements to
 * Template2.parse, SectionList.fromNode and XadesSignature.parse. The element names, attribute
 * names, tag and error message all come from the STRINGS table. The static initializer fills that
 * table before TAG or fromNode can read it. unpack splits each encoded block into chunks, and
 * decode restores each chunk with the block's key and a mask that cycles every seven positions.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.XadesSignature;

public class Record extends XmlNodeBase {

    public static final String TAG;
    /**
     * Stays empty rather than null unless fromNode finds its attribute; the three object fields
     * below stay null when no matching child element exists.
     */
    private String title = "";
    private String description = "";
    private XadesSignature link = null;
    private Template2 image = null;
    private SectionList sectionList = null;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String ari) {
        this.description = ari;
    }

    public XadesSignature getLink() {
        return this.link;
    }

    public void setLink(XadesSignature ari) {
        this.link = ari;
    }

    public Template2 getImage() {
        return this.image;
    }

    public void setImage(Template2 ari) { this.image = ari; }

    public SectionList getSectionList() {
        return this.sectionList;
    }

    public void setSectionList(SectionList ari) {
        this.sectionList = ari;
    }

    public static Record fromNode(Node xmlNode) throws Exception {
        // Anything else, including a null node or a node whose local name is null, falls through
        // to the XmlException at the end.
        if(xmlNode != null && xmlNode.getLocalName() != null && xmlNode.getLocalName().equals(STRINGS[6])){
            Record local = new Record();
            local.setNode(xmlNode);
            NamedNodeMap namedNodeMap = xmlNode.getAttributes();
            // titleQ only serves as a non-null test for the attribute lookups and is then reused
            // to hold the element itself.
            Node titleQ = null;
            if((titleQ = namedNodeMap.getNamedItem(STRINGS[4])) !=null){
                local.setTitle(namedNodeMap.getNamedItem(STRINGS[2]).getNodeValue());
            }
            if((titleQ = namedNodeMap.getNamedItem(STRINGS[1])) !=null){
                local.setDescription(namedNodeMap.getNamedItem(STRINGS[3]).getNodeValue());
            }
            titleQ = xmlNode;
            NodeList child = titleQ.getChildNodes();
            // Children are scanned in document order. Nodes whose local name is null, such as text
            // between elements, are skipped, and unrecognised names are ignored. A repeated child
            // name overwrites what an earlier one set.
            for(int i =0; i<child.getLength(); i++){
                String type =null;
                if(child.item(i).getLocalName()!=null){
                    type = child.item(i).getLocalName();
                }
                if(type != null){
                    if(type.equals(STRINGS[8])){
                        local.setImage(Template2.parse(child.item(i)));
                    }else if(child.item(i).getLocalName().equals(STRINGS[9])){
                        local.setSectionList(SectionList.fromNode(child.item(i)));
                    }else if(child.item(i).getLocalName().equals(STRINGS[5])){
                        local.setLink(XadesSignature.parse(child.item(i)));
                    }
                }
            }
            return local;
        }
        throw new XmlException(STRINGS[7]);
    }

    private static final String[] STRINGS;

    static {
        // Two encoded blocks of length-prefixed chunks, each decoded with its own key
        String[] strings = new String[10];
        // unpack returns the next free slot, so the second block is written directly after the
        // first block's entries.
        int count = unpack("", 22, 87, strings, 0);
        unpack("", 17, 118, strings, count);
        STRINGS = strings;
        // TAG is just one of the decoded entries, so it can only be assigned after STRINGS is
        // filled.
        TAG = STRINGS[0];
    }

    /**
     * The caller passes the length of the first chunk, and the character just before each later
     * chunk gives that chunk's length. For example, with chunkLength 22 the first chunk covers
     * positions 0 to 21, the character at 22 gives the next length, and the next chunk starts at
     * 23. The updated count is returned.
     */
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

    /**
     * Each character is XORed with key ^ mask(index), so applying the step twice returns the
     * input; the resulting string is interned.
     */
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
     * Values repeat every seven positions, so index 8 takes case 1 and returns 81, the same as
     * index 1.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 68;
            case 1:
                return 81;
            case 2:
                return 32;
            case 3:
                return 42;
            case 4:
                return 126;
            case 5:
                return 10;
            default:
                return 112;
        }
    }

}
