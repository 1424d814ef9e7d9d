package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Response extends XmlNodeBase
{
    private static final String[] tagNames;
    public static final String elementName;

    // Decodes the packed string table: each chunk is XOR-ed with a rolling key
    static {
        final String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 18;
        int pos = -1;
        int salt = 1;
        boolean lastBlock = false;
        while (true) {
            ++pos;
            final char[] array = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                final char c = array[n];
                final char c2;
                switch (n % 7) {
                    case 0: {
                        c2 = '[';
                        break;
                    }
                    case 1: {
                        c2 = 'Q';
                        break;
                    }
                    case 2: {
                        c2 = '\u0004';
                        break;
                    }
                    case 3: {
                        c2 = 'H';
                        break;
                    }
                    case 4: {
                        c2 = '<';
                        break;
                    }
                    case 5: {
                        c2 = '\u0015';
                        break;
                    }
                    default: {
                        c2 = 'Y';
                        break;
                    }
                }
                array[n] = (char)(c ^ (salt ^ c2));
                ++n;
            } while (n < array.length);
            decoded[count++] = new String(array).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 14;
            pos = -1;
            salt = 48;
            lastBlock = true;
        }
        tagNames = decoded;
        elementName = Response.tagNames[3];
    }


    private LeftPart leftPart;
    private RightPart rightPart;

    public byte[] serialize(final String prefix, final String encoding) {
        final XmlWriter xmlWriter2 = new XmlWriter(prefix, encoding);
        final boolean b = Guard.e() != 0;
        xmlWriter2.writePrefixed(Response.tagNames[2], valid);
        if (b) {
            if (this.leftPart != null) {
                xmlWriter2.writeRawBytes(this.leftPart.serialize(prefix, encoding));
            }
        }
        if (this.rightPart != null) {
            xmlWriter2.writeRawBytes(this.rightPart.serialize(prefix, encoding));
        }
        xmlWriter2.writeOpenTag(Response.tagNames[3]);
        return xmlWriter2.getOutput();
    }

    public static Response parse(final Node node) throws XmlException {
        final Response response = new Response();
        final boolean b = Guard.d() != 0;
        final NodeList childNodes = node.getChildNodes();
        int i = childNodes.getLength();
        if (!b) {
            if (i == 0) {
                throw new XmlException(Response.tagNames[4]);
            }
            response.setNode(node);
            i = 0;
        }
        // Only the first recognised child element is taken
        for (; i < childNodes.getLength(); ++i) {
            final String localName = childNodes.item(i).getLocalName();
            if (localName != null) {
                final String childName = childNodes.item(i).getLocalName();
                if (childName.equals(Response.tagNames[1])) {
                    response.setLeftPart(LeftPart.parse(childNodes.item(i)));
                    return response;
                }
                if (childName.equals(Response.tagNames[0])) {
                    response.setRightPart(RightPart.parse(childNodes.item(i)));
                    return response;
                }
            }
        }
        return response;
    }

    public LeftPart getLeftPart() {
        return this.leftPart;
    }

    public void setLeftPart(final LeftPart leftPart) {
        this.leftPart = leftPart;
    }

    public RightPart getRightPart() {
        return this.rightPart;
    }

    public void setRightPart(final RightPart rightPart) {
        this.rightPart = rightPart;
    }
}
