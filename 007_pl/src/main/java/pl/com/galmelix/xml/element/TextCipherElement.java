/*
 * An element with text content that is parsed from a DOM node and encoded via buildSignature. Its
 * three-entry table, built at class load, supplies both typeName and the encode name from the
 * first entry. parse compares the node's local name against the second entry and uses the third
 * entry as its error message.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class TextCipherElement extends BaseXmlProcessor {

    public static final String typeName;
    private static final java.lang.String[] strings;
    static {
        String[] values = new String[3];
        int idx = 0;
        String enc = "";
        int enclen = enc.length();
        int cipher = 12;
        int i = -1;
        loop0:
        while (true) {
            i ++;
            String s = enc.substring(i, i + cipher);
            char[] arr = s.toCharArray();
            char[] arr2 = arr;
            int len = arr.length;
            int j = 0;
            int p = len;
            int key = 56;
            boolean run = len > 1;
            loop1:
            while (true) {
                if (!run) {
                    while (true) {
                        char o = arr[j];
                        int p2 = j % 7;
                        int k = (p2 == 2) ? 82 : (p2 == 5) ? 107 : (p2 == 3) ? 9 : (p2 != 4) ? (p2 != 0) ? (p2 != 1) ? 111:16 : 24 : 24;
                        arr2[j] = (char) (o ^ (k ^ key));
                        ++ j;
                        if (key != 0) break;
                    }
                    run = true;
                    continue loop1;
                }
                int _p = p;
                char[] arr3 = arr2;
                p = _p;
                if (_p <= j) {
                    s = new String(arr2);
                    int _len = p;
                    values[idx++] = s.intern();
                    if ((i += cipher) < enclen) {
                        cipher = enc.charAt(i);
                        break loop1;
                    } else
                        break loop0;
                }
                run = false;
            }
        }
       
        strings = values;
        typeName = strings[0];
    }
    

    public byte[] encode(String charset, String id) {
        
        return buildSignature(strings[0], charset, id);
    }
	
	/**
	 * Unlike the sibling parse methods, this throws a plain Exception on a name mismatch. The
	 * first child's value, passed through XmlSerializer.passThrough, becomes the key name, or an
	 * empty string when the node has no children.
	 */
	public static TextCipherElement parse(Node node) throws Exception {
		if (!node.getLocalName().equals(strings[1])) throw new Exception(strings[2]);
		TextCipherElement ret = new TextCipherElement();
		ret.setNode(node);
		Node child = node.getChildNodes().item(0);
		if (child != null) 
			ret.setKeyName(XmlSerializer.passThrough(child.getNodeValue())); else
			ret.setKeyName("");
		return ret;	
	}
}
