/*
 * Models an XML element that holds an optional header and an optional body. `parse` builds one
 * from a DOM node by matching each child's local name against entries of `lookupNames`. `encode`
 * turns it back into bytes through an `XmlWriter`, splicing in each child's own encoded bytes. The
 * static initialiser fills `lookupNames` once, before any lookup runs.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope3 extends XmlNodeBase {
    private Header header = null;
    private Body body = null;
    
    public static final String tagName;
    static private final String[] lookupNames;
    static
    {
      String[] lookupNames1 = new String[5];
      // The count returned here is the next free slot, so the second call appends after the first
      // batch instead of overwriting it.
      int count = unpack("", 11, 106, lookupNames1, 0);
      unpack("", 39, 4, lookupNames1, count);
      lookupNames = lookupNames1;
      tagName = lookupNames[1];
    }

    // Splits a string of length-prefixed segments and XOR-decodes each segment into names.
    private static int unpack(String packed, int length, int key, String[] names, int index)
    {
      // The first segment's length comes from the argument; each later length is the single char
      // that follows the previous segment. The method returns the next free index in `names`.
      int pos = 0;
      while (true)
      {
        char[] a0 = packed.substring(pos, pos + length).toCharArray();
        // The mask cycles with period 7 over character positions and is combined with `key`, so
        // position 8 uses the same constant as position 1.
        for (int i = 0, l = a0.length; i < l; i++)
            a0[i] ^= (i % 7 == 0 ? 127 : i % 7 == 1 ? 13 : i % 7 == 2 ? 26 : i % 7 == 3 ? 2 : i % 7 == 4 ? 74 : i % 7 == 5 ? 98 : 39) ^ key;
        names[index++] = new String(a0).intern();
        pos += length;
        if (pos >= packed.length())
            return index;
        length = packed.charAt(pos++);
      }
    }

    public byte[] encode(String namespace, String prefix) {
        XmlWriter writer = new XmlWriter(namespace, prefix);
        writer.writePrefixed(lookupNames[4], valid);

        // Header bytes are written before body bytes, whatever order the children had when parsed.
        if (header!=null)
            writer.writeRawBytes(header.encode(namespace + "", prefix));
        if (body!=null)
            writer.writeRawBytes(body.encode(namespace + "", prefix));

        writer.writeOpenTag(lookupNames[1]);
        return writer.getOutput();
    }

    public static Envelope3 parse(Node node) throws XmlException {
        Envelope3 ret = new Envelope3();
        ret.setNode(node);

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
          // A later matching child replaces an earlier one, since the setter runs on every match.
          String nodeName = children.item(i).getLocalName();
          if (lookupNames[2].equals(nodeName))
              ret.setHeader(Header.parse(children.item(i)));
          else if (lookupNames[0].equals(nodeName))
              ret.setBody(Body.parse(children.item(i)));
        }

        // This check runs after `setNode` and the loop, so it only rejects a node with no child
        // nodes at all; whitespace text counts as a child.
        if (children.getLength() == 0)
        {
            throw new XmlException(lookupNames[3]);
        }

        return ret;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }
}
