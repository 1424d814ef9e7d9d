/*
 * Models an XML element carrying key info and a signed value. `parse` keeps just one of them from
 * a DOM node, while `encode` writes whichever fields are set. `encode` writes key info before the
 * signed value. Names used for matching and writing come from `lookupNames`, which the static
 * initialiser fills through `unpack` before any call can use them.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Signature2 extends XmlNodeBase {
    private KeyInfo keyInfo;
    private SignedValue signedValue;

    /**
     * Returns the exception unchanged, so the `throw` site reads as a single expression.
     */
    private static XmlException checked(XmlException e)
    {
      return e;
    }
    public static final String tagName;
    static private final String[] lookupNames;
    static
    {
      String[] lookupNames1 = new String[5];
      // The returned count is the start slot for the second batch, which keeps the two batches of
      // names from overlapping.
      int count = unpack("", 14, 47, lookupNames1, 0);
      unpack("", 18, 64, lookupNames1, count);
      lookupNames = lookupNames1;
      tagName = lookupNames[4];
    }

    // Splits a string of length-prefixed segments and XOR-decodes each segment into names.
    private static int unpack(String packed, int length, int key, String[] names, int index)
    {
      // Segment lengths after the first are read from the char right after each segment. The
      // method returns the next free index in `names`.
      int pos = 0;
      while (true)
      {
        char[] a0 = packed.substring(pos, pos + length).toCharArray();
        for (int i = 0, l = a0.length; i < l; i++)
            a0[i] ^= (i % 7 == 0 ? 108 : i % 7 == 1 ? 76 : i % 7 == 2 ? 49 : i % 7 == 3 ? 120 : i % 7 == 4 ? 22 : i % 7 == 5 ? 81 : 122) ^ key;
        names[index++] = new String(a0).intern();
        pos += length;
        if (pos >= packed.length())
            return index;
        length = packed.charAt(pos++);
      }
    }

    public byte[] encode(String namespace, String prefix)
    {
        XmlWriter writer = new XmlWriter(namespace, prefix);

        writer.writePrefixed(lookupNames[3], valid);

        if (keyInfo!=null)
            writer.writeRawBytes(keyInfo.encode(namespace, prefix));
        if (signedValue != null)
            writer.writeRawBytes(signedValue.encode(namespace, prefix));
        writer.writeOpenTag(lookupNames[4]);
        return writer.getOutput();
    }

    // Only the first recognised child element is taken.
    public static Signature2 parse (Node node)
            throws XmlException {
        Signature2 ret = new Signature2();

        NodeList children = node.getChildNodes();
        // Here the empty check comes before `setNode`, so a node that fails is never attached to
        // the new object.
        if (children.getLength() == 0)
        {
            throw checked(new XmlException(lookupNames[1]));
        }
        ret.setNode(node);

        // For children [text, key info, signed value], the text is skipped and only `keyInfo` is
        // set. If nothing matches, the object returns with both fields null.
        for (int i = 0; i < children.getLength(); i++) {
          String nodeName = children.item(i).getLocalName();
          if (lookupNames[2].equals(nodeName)) {
              ret.setKeyInfo(KeyInfo.parse(children.item(i)));
              return ret;
          }
          else if (lookupNames[0].equals(nodeName)) {
              ret.setSignedValue(SignedValue.parse(children.item(i)));
              return ret;
          }
        }

        return ret;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public SignedValue getSignedValue() {
        return signedValue;
    }

    public void setSignedValue(SignedValue signedValue) {
        this.signedValue = signedValue;
    }
}
