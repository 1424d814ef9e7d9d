package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Groups multiple link document elements.
 */
public class Group extends NodeBase {
    /** XML tag name of the group container. */
    public static String rootName;

    private ArrayList nodes = new ArrayList();
    private ArrayList<Request> sections = new ArrayList<Request>();

    /** Obfuscated string table, decoded when the class is loaded. */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        unpack("", '\u0005', 56, decoded, 0);
        strings = decoded;
        rootName = strings[1];
    }

    /**
     * Splits a packed string into length-prefixed parts and decodes each of them.
     *
     * @return index of the next free slot in the output table
     */
    private static int unpack(String packed, char partLength, int key, String[] out, int count) {
        int length = packed.length();
        int pos = -1;
        while (true) {
            pos++;
            out[count++] = decode(packed.substring(pos, pos + partLength), key);
            if ((pos += partLength) >= length) {
                return count;
            }
            partLength = packed.charAt(pos);
        }
    }

    /**
     * Reverses the XOR masking of a single string part.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 47;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns all link elements in the group.
     *
     * @return link elements
     */
    public LinkElement[] getNodes() {
        LinkElement[] res = new LinkElement[nodes.size()];
        return (LinkElement[]) nodes.toArray(res);
    }

    /**
     * Sets link elements for the group.
     *
     * @param nodes list of link elements
     */
    public void setNodes(ArrayList nodes) {
        this.nodes = nodes;
    }

    /**
     * Returns all sections attached to the group.
     *
     * @return request sections
     */
    public Request[] getSections()
    {
        Request[] res = new Request[sections.size()];
        return sections.toArray(res);
    }

    /**
     * Adds a request section to the group.
     *
     * @param section request section
     */
    public void addSection(Request section) {
        sections.add(section);
    }

    /**
     * Adds a single link element to the group.
     *
     * @param node link element
     */
    public void addNode(LinkElement node) {
        nodes.add(node);
    }

    /**
     * Serializes grouped links.
     *
     * @param level indentation level
     * @param encoding character encoding
     * @return serialized representation
     */
    public byte[] serialize(String level, String encoding) {
        XmlWriter pwr = new XmlWriter(level, encoding);
        // an empty group produces no element at all
        if (nodes.size() <= 0 && sections.size() <= 0)
            return pwr.getOutput();
        pwr.writePrefixed(rootName, valid);
        for(int i = 0; i < getNodes().length; i++)
        {
            pwr.writeRawBytes
            (
                getNodes()[i].encode(level + "", encoding)
            );
        }
        for(int i = 0; i < getSections().length; i++)
        {
            pwr.writeRawBytes
                (
                    getSections()[i].build(level + "", encoding)
                );
        }
        pwr.writeOpenTag(rootName);
        return pwr.getOutput();
    }

    /**
     * Parses grouped links element.
     *
     * @param node DOM node containing links group
     * @return parsed group element
     * @throws XmlEngineException if parsing fails
     */
    public static Group parse(Node node)  throws XmlEngineException {
        try {

            Group nd = new Group();
            nd.setNode(node);

            NodeList childs = node.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                if (childs.item(i).getLocalName() == null)
                    continue;
                if (childs.item(i).getLocalName().equals(LinkElement.rootName)) {
                    LinkElement n = LinkElement.parse(childs.item(i));
                    nd.nodes.add(n);
                }
                else if(childs.item(i).getLocalName().equals(Request.rootName))
                    nd.addSection(Request.parse(childs.item(i)));
            }

            return nd;

        } catch (Exception ex) {
            throw new XmlEngineException(strings[2] + rootName + strings[0]);
        }
    }
}
