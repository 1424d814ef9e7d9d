/*
 * Parses and serializes an element that holds one text value. parse accepts a DOM node only when
 * its local name equals entry 0 of the class's string table, and otherwise throws XmlException. It
 * keeps the node and stores its first child's value, passed through XmlSerializer.passThrough, as
 * the key name. toBytes hands a different entry, with tp and prefix, to the inherited
 * buildSignature. The static initializer fills the table and value before either method can run.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class Label extends BaseXmlProcessor {
//> Label.METHODS
    public byte[] toBytes(String tp, String prefix) {
        // Passes table entry 1, not entry 0 that parse checks, along with the caller's tp and
        // prefix.
        return buildSignature(strings[1],tp,prefix);
    }

    public static Label parse(Node root) throws XmlException {
        if (root.getLocalName().equals(strings[0]))
        {
            Label n = new Label(); n.setNode(root);
            // Only child 0 is read, and without a check, so the root must have a first child that
            // carries the value.
            n.setKeyName(XmlSerializer.passThrough(root.getChildNodes().item(0).getNodeValue()));
            return n;
        }
        throw new XmlException(strings[2]);
    }
//> Label.FIELDS
    public static final String value;

    private static final String[] strings;

//> Label STATIC INITIALIZER
    static {
        // decodes the string constants chunk by chunk with a rotating XOR key
        String[] strs = new String[3];
        int strIdx = 0;
        String comp = "";
        int radix = comp.length();
        int shift = 18;
        int defaultVal=-1;
    OUTER:
        for (;;) {
            defaultVal++;
            // defaultVal starts at -1, so each chunk begins one past the previous length
            // character: at 0 first, then at 19 after an 18-character chunk.
            String tmp = comp.substring(defaultVal,defaultVal+shift);
            char[] result = tmp.toCharArray();
            int key = 36;
            int charIdx = 0;
            do {
                char ref = result[charIdx];
                result[charIdx]=(char)(ref^(key^ev(charIdx%7)));
                charIdx++;
            } while (charIdx < result.length);
            String val = new String(result);
            strs[strIdx++] = val.intern();
            defaultVal+=shift;
            if(defaultVal<radix){
                // The character right after each chunk is read as the length of the next chunk.
                shift=comp.charAt(defaultVal);
            }else{
                break OUTER;
            }
        }
        strings = strs;
        value = strings[0];
    }

    /**
     * Gives the mask part for positions 0 to 6. The 0 default is never reached, because the only
     * caller passes charIdx % 7.
     */
    private static int ev(int x){
        int y = 0;
        switch(x){
        case 0:
              y=23;
              break;
        case 1:
              y=72;
              break;
        case 2:
              y=63;
              break;
        case 3:
              y=16;
              break;
        case 4:
              y=123;
              break;
        case 5:
              y=54;
              break;
        case 6:
              y=103;
              break;
        }
        return y;
    }
}
