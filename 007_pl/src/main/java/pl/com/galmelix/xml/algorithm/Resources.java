/*
 * Reads and writes a resources element made of a name attribute and a list of XadesSignature
 * children. parseNode collects each child whose local name matches one table entry into items, and
 * rejects an element that yields none. serialize writes a text line, then the element with its
 * name attribute, then each signature's own bytes, and ends with the ELEMENT_NAME tag. As in
 * Project, a non-null BaseXmlProcessor.getDefaults() result shortens both paths, and names come
 * from a string table built in the static block.
 */
package pl.com.galmelix.xml.algorithm;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class Resources  extends XmlNodeBase {

    public static final String ELEMENT_NAME;

    /**
     * Name of the resources.
     */
    private String name = "";

    /**
     * getItems returns this same list, and parseNode appends to it through that getter.
     */
    private ArrayList<XadesSignature> items = new ArrayList<XadesSignature>();


    /**
     *
     * @return The collection of resources.
     */
    public ArrayList<XadesSignature> getItems() {
        return this.items;
    }

    /**
     *
     * @param items The collection of resources.
     */
    public void setItems(ArrayList<XadesSignature> items) {
        this.items = items;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parses resources node.
     *
     * @param node Cannot be null.
     * @return Parsed resources.
     * @throws Exception When <code>node</code> contains no items.
     */
    public static Resources parseNode(Node node) throws Exception {
        Resources resource=new Resources();

        String L[] = BaseXmlProcessor.getDefaults();

        resource.setNode(node);

        NamedNodeMap attributes = node.getAttributes();
        Node nameNode = attributes.getNamedItem(strings[4]);

        // parent starts as the attribute node; only the null-defaults path swaps in the element
        // itself, whose children are then scanned.
        Node parent = nameNode;
        if (L == null) {
            if (nameNode != null) {
                // The name is read only when the attribute looked up above is present; otherwise
                // it keeps its empty-string default.
                resource.setName(attributes
                        .getNamedItem(strings[0])
                        .getNodeValue());
            }
            parent = node;
        }

        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // With non-null defaults the loop ends at once, so no signatures are collected.
            if (L != null) {
                break;
            }
            // Nodes without a local name, such as text between elements, are skipped before the
            // name comparison.
            if (nodes.item(i).getLocalName() != null) {
                String elementName = nodes.item(i).getLocalName();
                if (elementName.equals(strings[2])) {
                    XadesSignature signature = XadesSignature.parse(nodes.item(i));
                    resource.getItems().add(signature);
                }
            }
        }

        // An empty list is rejected only on the null-defaults path; otherwise an empty Resources
        // is returned.
        if ((L == null) && (resource.getItems().size() == 0)) {
            throw new Exception(strings[1]);
        }

        return resource;
    }

    private static final String strings[];
    static {
        // Decodes the string table
        String[] strs = new String[8];
        // Built with the same chunk and XOR scheme as Project, using this class's own seeds and
        // keys.
        int i = 0;
        String[] blocks = { "", "" };
        int[] firstLengths = { 2, 10 };
        int[] seeds = { 90, 39 };
        int[] keys = { 18, 77, 14, 126, 5, 72, 68 };
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int pos = 0;
            int len = firstLengths[block];
            while (true) {
                char[] chars = data.substring(pos, pos + len).toCharArray();
                int k = 0;
                do {
                    chars[k] = (char) (chars[k] ^ (seeds[block] ^ keys[k % 7]));
                    k++;
                } while (k < chars.length);
                strs[i++] = new String(chars).intern();
                pos += len;
                if (pos >= data.length()) {
                    break;
                }
                len = data.charAt(pos);
                pos++;
            }
        }
        strings = strs;
        // Also used as the final tag in serialize.
        ELEMENT_NAME = strings[6];
    }


    /**
     * Serializes the object to byte representation.
     * @param namespace Namespace
     * @param cacheBuster Cacherbuster parameter.
     * @return Object as byte representation.
     */
    public byte[] serialize(String namespace, String cacheBuster){
        String L[]=BaseXmlProcessor.getDefaults();

        XmlWriter w=new XmlWriter(namespace,cacheBuster);
        byte[] data=null;

        // Occurrences of strings[5] inside strings[3] are replaced with cacheBuster, and the
        // result is written before the element starts.
        w.writeText(StringUtil.replace(strings[3], strings[5], cacheBuster), true);
        w.writeIndented(strings[7]);

        // The name attribute and the blank line are written only when getDefaults returned null.
        if (L==null){
            if (this.name!=null){
                w.writeAttribute(strings[0],this.name);
            }

            w.writeBlankLine(true);
        }

        if (this.items.size()>0){
            for(int i=0;i<this.items.size();i++){
                // Each signature serializes itself, and its bytes are appended unchanged in list
                // order.
                data=this.items.get(i).serialize(namespace+"",cacheBuster);
                w.writeRawBytes(data);

                // On the shortened path only the first signature is written and the closing tag
                // below is skipped.
                if (L!=null){
                    return w.getOutput();
                }
            }
        }

        w.writeOpenTag(strings[6]);

        return w.getOutput();
    }
}
