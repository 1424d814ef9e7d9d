/*
 * Holds a pair of optional parts and converts between a DOM element and bytes. parse records the
 * node and index, then scans the child elements by local name and hands each match to FirstElement
 * or SecondElement parsing. encode writes the prefixed opening markup, the first part's bytes, the
 * second part's bytes, and finally TAG. The names come from STRINGS, which the static initializer
 * fills at class load before TAG is taken from it.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PairNode extends XmlNodeBase {

    public static final String TAG ;

    /**
     * These fields are protected, so subclasses can read and replace the parts directly without
     * the setters.
     */
    protected FirstElement first = null ;

    protected SecondElement second = null ;

    public SecondElement getSecond() {
        return second ;
    }

    public void setSecond(SecondElement second) {
        this.second = second ;
    }

    public FirstElement getFirst() {
        return first ;
    }

    public void setFirst(FirstElement first) {
        this.first = first ;
    }


    /**
     * pp prefixes each tag string, and ps and pt set up the writer; all three are passed unchanged
     * to the parts' encoders. A null part is skipped, so an empty pair yields only the two tag
     * strings.
     */
    public byte[] encode(String pp, String ps, String pt) {

        XmlWriter writer = new XmlWriter(ps, pt);

        writer.writePrefixed(pp + STRINGS[2], valid) ;

            if(first!=null)
                writer.writeRawBytes(first.encode(pp,ps+"",pt));

            if(second!=null)
                writer.writeRawBytes(second.encode(pp,ps+"",pt));

        writer.writeOpenTag(pp+STRINGS[3]);

        return writer.getOutput() ;

    }

    /**
     * The same index is stored on this node and passed to both part parsers.
     */
    public static PairNode parse(Node node, int index) throws XmlException {

        PairNode result = new PairNode() ;

        result.setNode(node);

        result.setIndex(index);

        NodeList nodes = node.getChildNodes() ;


            // Only child elements with matching local names are used. When a name occurs more than
            // once, the last occurrence wins because the setter overwrites the earlier one.
            for(int i=0 ; i<nodes.getLength() ; i++) {

                String name = nodes.item(i).getLocalName() ;

                // text and comment nodes have no local name
                if(name == null)
                    continue ;


                if(name.equals(STRINGS[0])) {

                    Node item = nodes.item(i) ;

                    FirstElement first = FirstElement.parse(item,index) ;

                    result.setFirst(first);

                }



                // This is a separate if rather than an else-if, and it is reached only for names
                // already checked non-null.
                if( nodes.item(i).getLocalName().equals(STRINGS[1]) ) {

                    Node item = nodes.item(i) ;

                    SecondElement second = SecondElement.parse(item,index) ;

                    result.setSecond(second);

                }


            }




        return result ;
    }

    private static final String[] STRINGS;

    // Decodes the class's string table.
    static{
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Each character is XORed with key ^ mask, where the mask is picked by position modulo 7
        // from seven constants.
        int segmentLength = '\t';
        int pos = -1;
        int key = 47;
        boolean lastPart = false;

        while(true) {

            String segment = data.substring(++pos, pos + segmentLength);

            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 94;
                    break;
                case 4:
                    mask = 125;
                    break;
                case 5:
                    mask = 98;
                    break;
                default:
                    mask = 92;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);

            strings[count++] = new String(chars).intern();

            // The char at the new position sets the next segment's length. When the data runs out,
            // a second run begins with new settings, and lastPart stops the loop after it.
            if((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }

            if(lastPart)
                break;

            data = "";
            dataLength = "".length();
            segmentLength = '\f';
            pos = -1;
            key = 88;
            lastPart = true;
        }

        STRINGS = strings;
        // TAG is set here because its value is the fourth STRINGS entry, which only exists once
        // the table is filled.
        TAG = STRINGS[3];
    }
}
