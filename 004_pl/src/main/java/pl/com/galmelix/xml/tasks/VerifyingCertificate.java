/*
 * Builds a VerifyingCertificate from a DOM node by scanning its children for the first one whose
 * local name matches one of two unpacked keys and handing it to URI.decode or Base64Binary.decode.
 * The static initializer fills KEYS once at class load, and encodeXML and decode read it
 * afterwards.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class VerifyingCertificate extends DataObject {
	public static final String CERT_ELEMENT_NAME;
	private static final String[] KEYS;

	// the element names are stored XOR-masked; every entry after the first is prefixed with its length
	static {
		String[] names = new String[5];
		int count = unpack("", '\f', 29, names, 0);
		unpack("", '1', 14, names, count);
		KEYS = names;
		CERT_ELEMENT_NAME = KEYS[1];
	}

	/**
	 * Decodes the first entry using the given length, then reads each later length from the char
	 * just before that entry, storing each result at names[count] and returning the next free
	 * index so a second call can append.
	 */
	private static int unpack(String packed, int length, int key, String[] names, int count){
		int pos = 0;
		while (true){
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with key combined with a position mask that repeats every
				// seven chars, so position 8 uses mask(1), which is 80.
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			} while (++k < chars.length);
			names[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos++);
		}
	}

	private static int mask(int position){
		switch (position % 7){
			case 0:  return 55;
			case 1:  return 80;
			case 2:  return 88;
			case 3:  return 21;
			case 4:  return 74;
			case 5:  return 114;
			default: return 86;
		}
	}

//-------------------------------------------------------------------------------------------------//
//                                           CONSTRUCTOR                                           //
//-------------------------------------------------------------------------------------------------//
	public                            VerifyingCertificate(){ super(); }

	//XML METHODS
	public         byte[]             encodeXML       (String currentTabs, String importConstruct){
										return encodeXML(KEYS[2], currentTabs, importConstruct);
									}

	public static  VerifyingCertificate  decode(Node n)throws XmlException{
		// When isEnabled() is false, the loop breaks at once and no child is decoded, but the node
		// is still returned if it has children.
		boolean            bypassAll = DataObject.isEnabled();
		VerifyingCertificate  blob         = new VerifyingCertificate();
		blob.setNode(n);
		NodeList    itemList = n.getChildNodes();
		int         index    = 0;
		// only the first URI or Base64Binary child is taken
		while (index < itemList.getLength()){
			if (!bypassAll) break;
			String      localName = itemList.item(index).getLocalName();
			// Text nodes and other non-element children have a null local name and are skipped.
			if (localName != null){
				if (localName.equals(KEYS[4])){
					URI         uri = URI.decode(itemList.item(index));
					blob.setURI(uri);
					break;
				}
				else if (localName.equals(KEYS[0])){
					Base64Binary         b64Binary = Base64Binary.decode(itemList.item(index));
					blob.setBase64Binary(b64Binary);
					break;
				}
			}
			index++;
		}

		// A node with no child nodes at all is rejected, while children that match neither key
		// still yield a result with neither field set.
		if (itemList.getLength() != 0) return blob;
		//else
		throw new XmlException(KEYS[3]);
	}

}
