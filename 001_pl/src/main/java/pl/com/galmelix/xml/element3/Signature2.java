package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.SignerBase;

public class Signature2 extends SignerBase
{
    public static final String TAG;
    
    private StyleParser content;
    private static final String[] names;
    
    static {
        final String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int length = source.length();
        char segmentLength = '\t';
        int key = 97;
        boolean lastSource = false;
        int position = -1;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + segmentLength).toCharArray();
            int k = 0;
            // the first character is decoded before the bound is checked
            do {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                // the next character holds the length of the following segment
                segmentLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            length = source.length();
            segmentLength = '\u0003';
            key = 110;
            position = -1;
            lastSource = true;
        }
        names = decoded;
        TAG = Signature2.names[3];
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        final String context = StyleParser.getContext();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        if (context == null) {
            xmlWriter.writePrefixed(Signature2.names[1], valid);
            if (this.getSigner() != null) {
                xmlWriter.writeRawBytes(this.getSigner().serialize(String.valueOf(prefix), encoding));
            }
            else {
                xmlWriter.writeRawBytes(this.getEncryptor().loadBytes(String.valueOf(prefix), encoding));
            }
        }
        else {
            xmlWriter.writeRawBytes(this.getEncryptor().loadBytes(String.valueOf(prefix), encoding));
        }
        xmlWriter.writeRawBytes(this.content.toBytes(String.valueOf(prefix), encoding));
        xmlWriter.writeOpenTag(Signature2.names[3]);
        final byte[] bytes = xmlWriter.getOutput();
        if (!NodeBase.isLocked()) {
            StyleParser.setContext("");
        }
        return bytes;
    }
    
    public static Signature2 parse(final Node node) throws XmlException {
        final Signature2 signature2 = new Signature2();
        signature2.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            final String localName = childNodes.item(n).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(Signature2.names[4])) {
                signature2.setEncryptor(ResourceElement.parseResource(childNodes.item(n)));
            }
            else if (localName.equals(Signature2.names[2])) {
                signature2.setSigner(BinaryResource.fromNode(childNodes.item(n)));
            }
            else if (localName.equals(Signature2.names[0])) {
                signature2.setContent(StyleParser.parse(childNodes.item(n)));
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlEngineException(Signature2.names[5]);
        }
        return signature2;
    }
    
    public StyleParser getContent() {
        return this.content;
    }
    
    public void setContent(final StyleParser content) {
        this.content = content;
    }
    
    private static XmlEngineException rethrow(final XmlEngineException ex) {
        return ex;
    }
}
