/*
 * Parses a DOM element into a ValueElement2 that holds its first child's text. It also owns the
 * static flag array that AttributeElement, NameElement2 and TextElement read before they parse.
 * The static block installs a one-element array and then fills a three-string table; the last
 * entry is published as NAMESPACE and used as the prefix in build. parse reads the value only
 * while the flags are non-null. Afterwards it installs a fresh one-element array whenever
 * NodeHolder has no instances.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class ValueElement2 extends TransformBase {
    public static final String NAMESPACE;
    /**
     * Shared by all the element classes; a null value means element values are not read, and the
     * public setter lets any caller clear or replace it.
     */
    private static int[] flags;
    private static final String[] texts;
    static {
        String[] strings = new String[3];
        int index = 0;
        String s = "";
        int length = "".length();
        // This local array shadows the static field, and setFlags stores it into the field before
        // any string is decoded.
        int[] flags = new int[1];
        char step = '/';
        setFlags(flags);
        int pos = -1;
        // decodes the string table
        decode: while (true) {
            pos++;
            // The first word spans the first 47 characters; each later word's length is the
            // character just before it.
            String word = s.substring(pos, pos + step);
            char[] chars = word.toCharArray();
            for(int i=0;i<chars.length;i++) {
              // The key is 44 XOR one of seven constants chosen by index modulo 7; for example,
              // index 9 gives 9 % 7 = 2, so the character is XORed with 44 ^ 0x7f.
              chars[i] ^= 44 ^ (i%7==0?0x23:i%7==1?0x3a:i%7==2?0x7f:i%7==3?0x24:i%7==4?0x30:i%7==5?0x21:0x7c);
            }
            word = new String(chars).intern();
            strings[index++] = word;
            if ((pos += step) >= length) break decode;
            step = s.charAt(pos);
        }
        texts = strings;
        NAMESPACE = ValueElement2.texts[2];
    }

    @Override
    public byte[] build(String name3, String name1, String name2) {
        // NAMESPACE and the build prefix are the same table entry.
        return buildPayloadWithPrefix(name3, texts[2], name1, name2);
    }

    public static ValueElement2 parse(Node rootNode, int rootLevel) throws XmlException {
        ValueElement2 root;
        int[] uf = getFlags();
        // Only the local name is compared, so the element's namespace is not checked here.
        if (rootNode.getLocalName().equals(texts[1])) {
            root = new ValueElement2();
            root.setNode(rootNode);
            root.setIndex(rootLevel);
            Node valueNode = rootNode.getChildNodes().item(0);
            String value = "";
            try {
                // without flags the value is left unset
                if (uf != null) {
                    if (valueNode != null) {
                        try {
                            String nodeValue = valueNode.getNodeValue();
                            if (nodeValue != null) value = XmlSerializer.passThrough(valueNode.getNodeValue());
                        }
                        catch (XmlException ex) {
                            throw ValueElement2.passThrough(ex);
                        }
                    }
                    root.setValue(value);
                }
                // This check runs whether or not flags were present, so a parse with null flags
                // and no NodeHolder instances restores a one-element array for later parses.
                if (NodeHolder.getInstances() == null) {
                	ValueElement2.setFlags(new int[1]);
                }
            }
            catch (XmlException ex) {
                throw ValueElement2.passThrough(ex);
            }
            return root;
        }
        // Elements with any other local name are rejected, with texts[0] as the message.
        throw new XmlException(texts[0]);
    }

	/**
	 * Stores the given reference itself without copying, so every parse method reads this same
	 * array object.
	 */
	public static void setFlags(int[] flags) {
		ValueElement2.flags = flags;
	}

	public static int[] getFlags() {
		return flags;
	}

    private static XmlException passThrough(XmlException ex) {
        return ex;
    }

}
