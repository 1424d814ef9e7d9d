package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Block extends NodeHolder {
    
    /**
     * Name of the tag
     */
    public static final String TAG_NAME;
    
    /**
     * Decoded string constants
     */
    private static final String[] names;
    
    protected GroupElement2 caption = null;
    
    protected ItemSet footer = null;
    
    /**
     * getter method for {@link #footer}
     * @return {@link #footer}
     */
    public ItemSet getFooter(){
        return footer;
    }
    
    /**
     * setter method for {@link #footer}
     * @param fooot {@link #footer}
     */
    public void setFooter(ItemSet fooot){
        this.footer = fooot;
    }
    
    /**
     * getter method for {@link #caption}
     * @return {@link #caption}
     */
    public GroupElement2 getCaption() {
        return caption;
    }
    
    /**
     * setter method for {@link #caption}
     * @param capt {@link #caption}
     */
    public void setCaption(GroupElement2 capt) {
        this.caption = capt;
    }
    
    /**
     * Function used to build XML node
     * @param delimiter
     * @param prefix 
     * @param device
     * @return byte[]
     */
    public byte[] serialize(String delimiter, String prefix, String device) {
        final XmlWriter ret = new XmlWriter(prefix, device);
        ret.writePrefixed(delimiter + names[0], modified);
        if(caption != null) {
            ret.writeRawBytes(caption.encode(delimiter, prefix + "", device));
        }
        if(footer != null) {
            ret.writeRawBytes(footer.serialize(delimiter, prefix + "", device));
        }
        ret.writeOpenTag(delimiter + names[1]);
        return ret.getOutput();
    }
    
    /**
     * Function used to build XML Node
     * @param node 
     * @param index
     * @return {@link Block}
     */
    public static Block parse(Node node, int index) throws XmlException {
        final Block block = new Block();
        block.setNode(node);
        block.setIndex(index);
        final NodeList nl = node.getChildNodes();
        
        for(int i=0;  i<nl.getLength(); i++) {
            String name = nl.item(i).getLocalName();
            if(name == null) {
                continue;
            }
            if(name.equals(names[3])) {
                final GroupElement2 caption1 = GroupElement2.parse(nl.item(i), index);
                block.setCaption(caption1);
            }
            if(nl.item(i).getLocalName().equals(names[2])) {
                block.setFooter(ItemSet.parse(nl.item(i), index));
            }
        }
        return block;
    }
    
    static {
        int counter = 0;
        int iteration = -1;
        String src = "";
        int src_size = src.length();
        char size = 12;
        int key = 0x4e;
        int level = -1;
        String result[] = new java.lang.String[4];
        while (true) {
            iteration++;
            char src_ch[] = src.substring(iteration, iteration + size).toCharArray();
            int i = 0;
            // at least one character is always decoded
            do {
                char ch = src_ch[i];
                ch ^= key;
                switch (i % 7) {
                    case 0: ch ^= 0xa; break;
                    case 1: ch ^= 0x74; break;
                    case 2: ch ^= 0x4e; break;
                    case 3: ch ^= 0x1b; break;
                    case 4: ch ^= 0x6e; break;
                    case 5: ch ^= 0x71; break;
                    default: ch ^= 0x5a; break;
                }
                src_ch[i] = ch;
                i++;
            } while (i < src_ch.length);
            result[counter++] = new String(src_ch).intern();
            iteration += size;
            if (iteration < src_size) {
                // length of the next chunk precedes it
                size = src.charAt(iteration);
                continue;
            }
            if (level == 0) {
                break;
            }
            // second encoded block
            src = "";
            src_size = src.length();
            size = 12;
            iteration = -1;
            key = 0x6e;
            level = 0;
        }
        names = result;
        TAG_NAME = result[1];
    }
}
