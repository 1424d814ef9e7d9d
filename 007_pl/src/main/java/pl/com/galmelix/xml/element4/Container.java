package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Container extends XmlNodeBase {

    public static final String TAG ;

    private PrimaryElement primary = null ;

    private SecondaryElement secondary = null ;

    public PrimaryElement getPrimary() {
        return primary ;
    }

    public SecondaryElement getSecondary() {
        return secondary ;
    }

    public void setPrimary(PrimaryElement value) {
        primary = value ;
    }

    public void setSecondary(SecondaryElement value) {
        secondary = value ;
    }

    public static Container parse(Node node,int index) throws XmlException {

        Container result = new Container() ;

        NodeList nodes = node.getChildNodes() ;


            for( int i=0 ; i<nodes.getLength() ; i++) {

                String name = nodes.item(i).getLocalName() ;

                // text and comment nodes have no local name
                if(name == null)
                    continue ;

                if(name.equals(STRINGS[0])) {

                    Node item = nodes.item(i) ;

                    SecondaryElement second = SecondaryElement.parse(item,index) ;
                    result.setSecondary(second);

                }
                else if(nodes.item(i).getLocalName().equals(STRINGS[2])) {

                    Node item = nodes.item(i) ;

                    PrimaryElement primary = PrimaryElement.parse(item,index) ;
                    result.setPrimary(primary);

                }

            }



        return result ;
    }

    public byte[] encode(String pp, String ps, String pt) {

        XmlWriter writer = new XmlWriter(ps,pt) ;

        writer.writePrefixed(pp+STRINGS[1],valid);

        if (secondary!=null)
            writer.writeRawBytes(secondary.encode(pp,ps+"",pt));

        if (primary!=null)
            writer.writeRawBytes(primary.encode(pp,ps+"",pt));

        writer.writeOpenTag(pp + STRINGS[3]);

        return writer.getOutput();
    }

    private static final String[] STRINGS;

    // Decodes the class's string table.
    static{
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = '\u0006';
        int pos = -1;
        int key = 41;
        boolean lastPart = false;

        while(true) {

            String segment = data.substring(++pos, pos + segmentLength);

            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 36;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);

            strings[count++] = new String(chars).intern();

            if((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }

            if(lastPart)
                break;

            data = "";
            dataLength = "".length();
            segmentLength = '\u0005';
            pos = -1;
            key = 1;
            lastPart = true;
        }

        STRINGS = strings;
        TAG = STRINGS[3];
    }
}
