/*
 * Parses a DOM element whose local name matches the first entry of a private three-string table
 * into a NameElement2 that holds its first child's text. It also builds its payload with the third
 * entry as the prefix. The static block fills the table once. Whether a value is read depends on
 * ValueElement2's shared flag array: when the array is null, the element is returned without
 * setValue being called.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class NameElement2 extends TransformBase {
    public static final String TAG_NAME;
    private static final String[] texts;
    static {
        String[] strings = new String[3];
        int index = 0;
        String s = "";
        int length = "".length();
        char step = '\n';
        int pos = -1;
        // decodes the string table
        decode: while (true) {
            // The first word takes the first 10 characters; each later length is read at pos and
            // then skipped by this increment.
            pos++;
            String word = s.substring(pos, pos + step);
            char[] chars = word.toCharArray();
            for(int i=0;i<chars.length;i++) {
              // The key for each character is 91 XOR one of seven constants picked by its index
              // modulo 7; for example, index 3 uses 91 ^ 0x04.
              chars[i] ^= 91 ^ (i%7==0?0x10:i%7==1?0x48:i%7==2?0x50:i%7==3?0x04:i%7==4?0x66:i%7==5?0x13:0x18);
            }
            word = new String(chars).intern();
            strings[index++] = word;
            if ((pos += step) >= length) break decode;
            step = s.charAt(pos);
        }
        texts = strings;
        TAG_NAME = NameElement2.texts[0];
    }

    @Override
    public byte[] build(String name3, String name1, String name2) {
        // The payload uses texts[2] as its prefix, and buildPayloadWithPrefix in TransformBase
        // decides how the four arguments combine.
        return buildPayloadWithPrefix(name3, texts[2], name1, name2);
    }

    public static NameElement2 parse(Node rootNode, int rootLevel) throws XmlException {
        NameElement2 root;
        int[] uf = ValueElement2.getFlags();
        if (rootNode.getLocalName().equals(texts[0])) {
            root = new NameElement2();
            root.setNode(rootNode);
            root.setIndex(rootLevel);
            Node valueNode = rootNode.getChildNodes().item(0);
            String value = "";
            try {
                // Without flags the element returns before setValue, so no value is assigned by
                // this method.
                if (uf == null) return root;
                if (valueNode != null) {
                    try {
                        String nodeValue = valueNode.getNodeValue();
                        // A missing first child, or a child whose node value is null, leaves the
                        // value as the empty string.
                        if (nodeValue != null) value = XmlSerializer.passThrough(valueNode.getNodeValue());
                    }
                    catch (XmlException ex) {
                        throw NameElement2.passThrough(ex);
                    }
                }
                root.setValue(value);
            }
            catch (XmlException ex) {
                throw NameElement2.passThrough(ex);
            }
            return root;
        }
        // Any other local name is rejected, with texts[1] as the message.
        throw new XmlException(texts[1]);
    }

    private static XmlException passThrough(XmlException ex) {
        return ex;
    }

}
