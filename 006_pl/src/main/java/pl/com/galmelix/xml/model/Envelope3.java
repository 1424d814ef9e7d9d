package pl.com.galmelix.xml.model;

import lombok.val;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element with optional header, body and trailer parts.
 */
public class Envelope3 extends XmlNodeBase {

    private KeyValue                header;

    private DigestValue             body;

    private XmlGroup                trailer;

    /**
     * Reads an instance from the given node.
     * @param node source node
     * @return new instance
     * @throws XmlException if the node has no children
     */
    public static Envelope3 parse(Node node) throws XmlException {
        val item = new Envelope3();
        item.setNode(node);

        for (int index = 0, i = node.getChildNodes().getLength(); index < i; index++) {
            val name0 = node.getChildNodes().item(index).getLocalName();

            if (decodedStrings[2].equals(name0)) {
                item.setHeader(KeyValue.fromNode(node.getChildNodes().item(index)));

            } else if (decodedStrings[0].equals(name0)) {
                item.setBody(DigestValue.fromNode(node.getChildNodes().item(index)));

            } else if (decodedStrings[4].equals(name0)) {
                item.setTrailer(XmlGroup.fromNode(node.getChildNodes().item(index)));
            }
        }

        // an element without children is rejected
        if (node.getChildNodes().getLength() == 0)
            throw new XmlException(decodedStrings[1]);

        return item;
    }

    public XmlGroup getTrailer() {
        return trailer;
    }

    public void setTrailer(XmlGroup trailer) {
        this.trailer = trailer;
    }

    public KeyValue getHeader() {
        return header;
    }

    public DigestValue getBody() {
        return body;
    }

    public void setHeader(KeyValue header) {
        this.header = header;
    }

    public void setBody(DigestValue body) {
        this.body = body;
    }

    public byte[] build(final String tag, final String url) {
        final XmlWriter writer = new XmlWriter(tag, url);
        writer.writePrefixed(decodedStrings[3], valid);

        if (trailer != null)
            writer.writeRawBytes(trailer.build(tag, url));
        if (header != null)
            writer.writeRawBytes(header.decrypt(tag, url));
        if (body != null)
            writer.writeRawBytes(body.decrypt(tag, url));

        writer.writeOpenTag(terminator);
        return writer.getOutput();
    }

    public static final String terminator;
    private static final String[] decodedStrings;

    // decodes the packed string constants
    static {
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\r';
        int seed = 78;
        int position = -1;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 76;
                        break;
                    case 4:
                        key = 124;
                        break;
                    case 5:
                        key = 22;
                        break;
                    default:
                        key = 95;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            // continue with the second packed part
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            position = -1;
            seed = 66;
            lastPart = true;
        }
        decodedStrings = strings;
        terminator = decodedStrings[5];
    }

}
