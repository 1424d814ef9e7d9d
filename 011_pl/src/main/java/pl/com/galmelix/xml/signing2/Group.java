/*
 * Models an XML element that holds an optional name and a list of XadesSignature items. parse
 * builds one from a DOM node and serialize writes it back through an XmlWriter. Both methods read
 * static SignatureBase flags that are set elsewhere, and these flags change what gets read and
 * written. Tag and attribute names come from a string table that the static initializer fills
 * once, when the class loads.
 */
package pl.com.galmelix.xml.signing2;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class Group extends XmlNodeBase {
	public static final String tag;
	private String name;
	private ArrayList<XadesSignature> items;
	private static final String[] strings;
    /**
     * Each character is XORed with the key combined with one of seven masks, chosen by the
     * character's position modulo 7. The result is interned, so equal names share one instance.
     */
    private static String decode(String data, int key) {
        char[] ch = data.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0: mask = 123; break;
                case 1: mask = 44; break;
                case 2: mask = 18; break;
                case 3: mask = 13; break;
                case 4: mask = 127; break;
                case 5: mask = 94; break;
                default: mask = 47; break;
            }
            ch[index] = (char) (ch[index] ^ (key ^ mask));
            index++;
        } while (index < ch.length);
        return new String(ch).intern();
    }
    static {
        // The encoded text is cut into chunks: the first chunk is offset_ characters long, and
        // each later chunk's length is the character just before it. Two blocks with different
        // keys fill the eight slots in order.
        final String[] strings_ = new String[8];
        int i_ = 0;
        String s_ = "";
        int length_ = s_.length();
        int offset_ = 2;
        int i = -1;
        int key = 116;
        boolean second = false;
        while (true) {
            i++;
            strings_[i_++] = decode(s_.substring(i, i + offset_), key);
            if ((i += offset_) < length_) {
                offset_ = s_.charAt(i);
                continue;
            }
            if (second) {
                break;
            }
            // continue with the second encoded block
            s_ = "";
            length_ = s_.length();
            offset_ = 2;
            i = -1;
            key = 39;
            second = true;
        }
        strings = strings_;
        tag = strings[4];
    }
	
	/**
	 * Both fields start non-null, so parse can add to getItems() directly and serialize can loop
	 * over items without a null check.
	 */
	public Group(){
		this.name = "";
		items = new ArrayList<XadesSignature>();
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in later serialize calls.
	 */
	public ArrayList<XadesSignature> getItems() {
		return items;
	}

	public void setItems(ArrayList<XadesSignature> items) {
		this.items = items;
	}

	public static Group parse(Node node) throws Exception{
		Group result = new Group();
		// The flag is read once per call and is used both to pick the parent node and to guard the
		// loop and the empty check below.
		boolean debug = SignatureBase.isProduction();
		result.setNode(node);
		NamedNodeMap mp = node.getAttributes();
		Node item;
		item = mp.getNamedItem(strings[6]);
		Node parent;
		// with the debug flag the attribute node is used as parent and no items are read
		if(debug)
			parent = item;
		else {
			if(item != null)
				result.setName(mp.getNamedItem(strings[0]).getNodeValue());
			parent = node;
		}
		NodeList srcList = parent.getChildNodes();
		// The flag is re-tested on every iteration, so when it is set the body never runs.
		for (int i = 0; (i < srcList.getLength())&&!debug; i++) {
			String name = srcList.item(i).getLocalName();
			if(name != null) name = srcList.item(i).getLocalName();
			// Children without a local name, such as text and whitespace nodes, are skipped; only
			// elements with the matching local name become items, in document order.
			if(name != null && name.equals(strings[2])){
				XadesSignature signature =  XadesSignature.parse((srcList.item(i)));
				result.getItems().add(signature);
			}
		}
		// a group must contain at least one item
		if(!debug && result.getItems().size() == 0) throw new Exception(strings[5]);
		return result;
	}
	
	public byte[] serialize(String lpad, String lf){
		XmlWriter writer = new XmlWriter(lpad, lf);
		boolean test = SignatureBase.isTestMode();
		// Every occurrence of one table string inside the header template is replaced by the
		// caller's line separator before the header is written.
		String header = StringUtil.replace(strings[7], strings[1], lf);
		writer.writePrefixed(header, true);
		writer.writeIndented(strings[3]);
		if(test){
			if(name != null) writer.writeAttribute(strings[0], name);
			writer.writeBlankLine(true);
		}
		// In test mode with two items, both are written and then the closing tag follows; with no
		// items the loop is skipped, so the closing tag is written in either mode.
		for(int i = 0; i < items.size(); i++){
			writer.writeRawBytes(items.get(i).generateSignature(lpad+"", lf));
			// outside test mode only the first item is written, without the closing tag
			if(!test) return writer.getOutput();
		}
		writer.writeOpenTag(strings[4]);
		return writer.getOutput();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
