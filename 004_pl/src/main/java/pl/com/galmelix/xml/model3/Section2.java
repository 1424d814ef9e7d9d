package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends NodeHolder {
    
    /**
     * Name of tag
     */
    public static final String TAG_NAME;
    
    /**
     * Decoded string constants
     */
    private static final String[] names;
    
    /**
     * Header part
     */
    private HeaderPart header = null;
    
    /**
     * Body part
     */
    private FooterPart body = null;
    
    /**
     * getter method for {@link #header}
     * @return {@link HeaderPart}
     */
    public HeaderPart getHeader() {
        return header;
    } 
    
    /**
     * getter method for {@link #body}
     * @return {@link FooterPart}
     */
    public FooterPart getBody() {
        return body;
    }
    
    /**
     * setter method for {@link #header}
     * @param header {@link #header}
     */
    public void setHeader(HeaderPart header) {
        this.header = header;
    }
    
    /**
     * setter method for {@link #body}
     * @param body {@link #body}
     */
    public void setBody(FooterPart body) {
        this.body = body;
    }
    
    /**
     * Function used to build Section2 object from XML node
     * @param node {@link Node} - XML node
     * @param index Identificator
     * @return {@link Section2}
     * @exception XmlException 
     */
    public static Section2 parse(Node node, int index) throws XmlException {
        Section2 sec = new Section2();
        NodeList nl = node.getChildNodes();
        for(int i=0; i<nl.getLength(); i++) {
            String name = nl.item(i).getLocalName();
            if(name == null) {
                continue;
            }
            if(name.equals(names[1])) {
                final FooterPart footer = FooterPart.parse(nl.item(i), index);
                sec.setBody(footer);
            } else if(nl.item(i).getLocalName().equals(names[2])) {
                final Node headerNode = nl.item(i);
                sec.setHeader(HeaderPart.parse(headerNode, index));
            }
        }
        return sec;
    }
    
    /**
     * Function used to build byte stream that can be saved to stream
     * @param prefix
     * @param device 
     * @param node
     * @return byte[]
     */
    public byte[] serialize(String prefix, String device, String node) {
        final XmlWriter ret = new XmlWriter(device, node);
        ret.writePrefixed(prefix + names[0], modified);
        // only one of body and header is written, body first
        if(body != null) {
            ret.writeRawBytes(body.serialize(prefix, device + "", node));
        } else if(header != null) {
            ret.writeRawBytes(header.serialize(prefix, device + "", node));
        }
        ret.writeOpenTag(prefix + names[3]);
        return ret.getOutput();
    }
    
    static {
        int counter = 0;
        int iteration = -1;
        String src = "";
        int src_size = src.length();
        char size = 11;
        int key = 0x24;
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
                    case 0: ch ^= 0x4b; break;
                    case 1: ch ^= 0x58; break;
                    case 2: ch ^= 0x4f; break;
                    case 3: ch ^= 0x1f; break;
                    case 4: ch ^= 0x44; break;
                    case 5: ch ^= 0x7a; break;
                    default: ch ^= 0x27; break;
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
            size = 5;
            iteration = -1;
            key = 0x7b;
            level = 0;
        }
        names = result;
        TAG_NAME = result[3];
    }
}
