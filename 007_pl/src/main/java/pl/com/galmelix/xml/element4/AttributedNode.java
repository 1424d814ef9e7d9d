/*
 * Maps one XML element to a Java object and back. parse reads the element's attributes and child
 * elements, filling the name and the optional child and value parts through their own parse and
 * read methods. encode produces bytes by writing the opening markup, then the bytes from the
 * child's and value's own encoders, then TAG. Element and attribute names come from STRINGS, which
 * the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class AttributedNode extends XmlNodeBase {


    /**
     * Equal to STRINGS[5], the last string encode writes; it is assigned at the end of the static
     * initializer, after STRINGS is filled.
     */
    public static final String TAG ;

    private String name = null ;

    private ChildElement child = null ;

    private ValueElement value = null ;

    public ValueElement getValue() {
        return value ;
    }

    public void setValue(ValueElement value) {
        this.value = value ;
    }

    public ChildElement getChild() {
        return child ;
    }

    public void setChild(ChildElement value) {
        this.child = value ;
    }

    public String getName() {
        return name ;
    }

    public void setName(String value) {
        this.name = value ;
    }


    /**
     * pp is prepended to each tag string written here, while ps and pt configure the writer; all
     * three go unchanged to the child and value encoders. Output order is fixed (opening markup,
     * optional name, child bytes, value bytes, TAG), whatever order the parts had when parsed.
     */
    public byte[] encode(String pp, String ps, String pt) {


        XmlWriter writer = new XmlWriter(ps,pt) ;

        writer.writeIndented(pp + STRINGS[1]);

        // A null name leaves the attribute out rather than writing an empty one.
        if(name!=null)
            writer.writeAttribute(STRINGS[2],name);

        writer.writeBlankLine(valid);

        if(child!=null)
            writer.writeRawBytes(child.encode(pp,ps+"",pt));


        if(value!=null)
            writer.writeRawBytes(value.buildEnvelope(pp,ps+"",pt));


        writer.writeOpenTag(pp + STRINGS[5]);

        return writer.getOutput() ;

    }


    /**
     * index is stored on the result and forwarded to every nested parse, so all parts of one node
     * carry the same index.
     */
    public static AttributedNode parse(Node node, int index) throws XmlException {

        AttributedNode result = new AttributedNode() ;

        result.setNode(node);

        result.setIndex(index);

        NodeList nodes = node.getChildNodes() ;

        NamedNodeMap parentAttributes = node.getAttributes() ;


            // The name is read from attribute STRINGS[2] only when attribute STRINGS[3] is
            // present; otherwise it stays null and encode omits it.
            Node intemName = parentAttributes.getNamedItem(STRINGS[3]) ;

            if(intemName!=null) {
                Node value = parentAttributes.getNamedItem(STRINGS[2]) ;
                String name = value.getNodeValue() ;
                result.setName(name);
            }




            // Children are matched by local name. A later child with the same name replaces an
            // earlier one, so only the last is kept, and other names are ignored.
            for(int i=0 ; i< nodes.getLength() ; i++ ) {


                String name = nodes.item(i).getLocalName() ;

                // text and comment nodes have no local name
                if(name == null)
                    continue ;


                if( name.equals(STRINGS[0]) ) {

                    Node item = nodes.item(i) ;

                    ChildElement child = ChildElement.parse(item,index) ;

                    result.setChild(child);

                }


                // This check is independent of the one above, and the local name is already known
                // to be non-null here.
                if( nodes.item(i).getLocalName().equals(STRINGS[4]) ) {

                    Node item = nodes.item(i) ;

                    ValueElement value = ValueElement.read(item,index) ;

                    result.setValue(value);

                }


            }



        return result ;
    }

    private static final String[] STRINGS;

    // Decodes the class's string table.
    static{
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Each segment's characters are XORed with key ^ mask, where the mask is one of seven
        // constants picked by character position modulo 7.
        int segmentLength = '\t';
        int pos = -1;
        int key = 66;
        boolean lastPart = false;

        while(true) {

            String segment = data.substring(++pos, pos + segmentLength);

            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 16;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);

            strings[count++] = new String(chars).intern();

            // The char at the new position gives the next segment's length. When the data runs
            // out, a second run starts with a new key and length, and lastPart ends the loop after
            // that run.
            if((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }

            if(lastPart)
                break;

            data = "";
            dataLength = "".length();
            segmentLength = '\n';
            pos = -1;
            key = 62;
            lastPart = true;
        }

        STRINGS = strings;
        TAG = STRINGS[5];
    }
}
