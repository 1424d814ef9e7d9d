/*
 * An element whose content is a plain key-name string. A three-entry table built at class load
 * supplies the name that encode passes to buildSignature, the expected local name that also
 * becomes typeName, and the error message for a name mismatch. parse builds an instance from a DOM
 * node, and encode combines the first entry with the caller's charset and id.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class StrictCipherElement extends BaseXmlProcessor {

    public static final String typeName;
    private static final java.lang.String[] strings;
    static {
        String[] values = new String[3];
        int idx = 0;
        String enc = "";
        int enclen = enc.length();
        int cipher = 13;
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
            int key = 78;
            boolean run = len > 1;
            loop1:
            while (true) {
                if (!run) {
                    while (true) {
                        char o = arr[j];
                        int p2 = j % 7;
                        int k = (p2 == 3) ? 16 : (p2 == 4) ? 56 : (p2 == 1) ? 83 : (p2 == 5) ? 10 : (p2 != 6) ? (p2 != 2) ? 13:80 : 23;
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
        typeName = strings[1];
    }
    

	public byte[] encode(String charset, String id) {
		return buildSignature(strings[0], charset, id);
	}
	
	public StrictCipherElement() {
		
	}
	
	/**
	 * Stores the given id directly as the inherited key name.
	 */
	public StrictCipherElement(String id) {
		this.keyName = id;
	}
	
	/**
	 * Throws XmlException with the third entry when the local name differs. Otherwise the first
	 * child's value, passed through XmlSerializer.passThrough, becomes the key name. A node with
	 * no children gets an empty key name.
	 */
	public static StrictCipherElement parse(Node node) throws XmlException {
		if (!node.getLocalName().equals(strings[1])) throw new XmlException(strings[2]);
		StrictCipherElement ret = new StrictCipherElement();
		ret.setNode(node);
		Node child = node.getChildNodes().item(0);
		if (child != null) 
			ret.setKeyName(XmlSerializer.passThrough(child.getNodeValue())); else
			ret.setKeyName("");
		return ret;	
	}
}
